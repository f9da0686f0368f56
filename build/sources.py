# Writes the compiled file list (build/sources.txt, paths relative to the app package, or
# stubs/... for the stand-ins) into pom.xml.
import re
lines = sorted({l.strip() for l in open('build/sources.txt') if l.strip()})
pom = open('pom.xml').read()
def path(l):
    return "${project.basedir}/" + l if l.startswith("stubs/") else "${app.src}/" + l
k = "\n".join(f"            <sourceDir>{path(l)}</sourceDir>" for l in lines)
j = "\n".join(f"            <include>com/velrevio/checkbookwiz/{l if l.endswith('.java') else l + '/**/*.java'}</include>"
              for l in lines if not l.endswith(".kt"))
j = "            <include>**/R.java</include>\n" + j
pom = re.sub(r'(<sourceDir>\$\{project.build.directory\}/generated-sources/r</sourceDir>\n)(.*?)(\s*</sourceDirs>)',
             lambda m: m.group(1) + k + m.group(3), pom, flags=re.S)
pom = re.sub(r'(<includes>\n)(.*?)(\s*</includes>)', lambda m: m.group(1) + j + m.group(3), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
