/*
 * Converts single values to and from NSKeyedArchiver-style property lists with the dd-plist
 * library. Readers parse the bytes, take element 1 of "$objects" and cast it to the expected type,
 * either directly or as the first value of a dictionary, so a mismatched type throws
 * ClassCastException. Writers build a root dictionary holding "$version", "$objects", "$archiver"
 * and an empty "$top", put "$null" at index 0 and the value at index 1, and return the XML form as
 * bytes.
 */
package com.velrevio.checkbookwiz.utils

import com.dd.plist.NSArray
import com.dd.plist.NSDictionary
import com.dd.plist.NSNumber
import com.dd.plist.NSObject
import com.dd.plist.NSString
import com.dd.plist.PropertyListParser

class ParsePlistUtils {

    // The archived value sits at index 1 of the keyed archive's "$objects" array
    private fun getPlistData(data: ByteArray): NSObject {
        // A root that is not a dictionary throws here; a missing "$objects" entry leaves null,
        // which the NSArray cast below rejects.
        val d = (PropertyListParser.parse(data) as NSDictionary?)?.get("\$objects")
        return (d as NSArray).objectAtIndex(1)
    }

    fun getPlistString(bytes: ByteArray): String{
        val d = getPlistData(bytes)
        return (d as NSString).toString()
    }

    fun getPlistDicString(bytes: ByteArray): String{
        val d = getPlistData(bytes)
        // Takes the value under whichever key allKeys lists first, so a dictionary with several
        // keys yields only one of them.
        val s1 = (d as NSDictionary).allKeys();
        return (d[s1.get(0)] as NSString).toString()
    }

    fun getPlistNum(bytes: ByteArray): String{
        val d = getPlistData(bytes)
        return (d as NSNumber).toString()
    }

    fun getPlistDicNum(bytes: ByteArray): String{
        val d = getPlistData(bytes)
        val s1 = (d as NSDictionary).allKeys();
        return (d[s1.get(0)] as NSNumber).toString()
    }

    fun putPlistNum(text: String): ByteArray{
        val root = NSDictionary()
        val set = NSNumber("100000")
        val s = NSArray(2)
        s.setValue(0, "\$null")
        // Integer.parseInt throws NumberFormatException for text such as "12.5"; "42" is stored as
        // the integer 42.
        s.setValue(1, Integer.parseInt(text))

        val c = NSString("NSKeyedArchiver")

        val t = NSDictionary()
        root.put("\$version", set)
        root.put("\$objects", s)
        root.put("\$archiver", c)
        root.put("\$top", t)
        // toXMLPropertyList yields XML text, and toByteArray encodes it as UTF-8, Kotlin's
        // default.
        return (root.toXMLPropertyList()).toByteArray()
    }

    fun putPlistString(text: String): ByteArray{
        val root = NSDictionary()
        val set = NSNumber("100000")
        val s = NSArray(2)
        s.setValue(0, "\$null")
        s.setValue(1, text)

        val c = NSString("NSKeyedArchiver")

        val t = NSDictionary()
        root.put("\$version", set)
        root.put("\$objects", s)
        root.put("\$archiver", c)
        root.put("\$top", t)
        return (root.toXMLPropertyList()).toByteArray()
    }

    fun putPlistBol(b: Boolean): ByteArray{
        val root = NSDictionary()
        val set = NSNumber("100000")
        val s = NSArray(2)
        s.setValue(0, "\$null")
        s.setValue(1, b)

        val c = NSString("NSKeyedArchiver")

        val t = NSDictionary()

        root.put("\$version", set)
        root.put("\$objects", s)
        root.put("\$archiver", c)
        root.put("\$top", t)
        return (root.toXMLPropertyList()).toByteArray()
    }

    /**
     * Uses three objects: index 1 holds dateTime under "NS.time" with no unit conversion, and
     * index 2 names the class NSDate and its superclass NSObject.
     */
    fun putPlistDicDate(dateTime: Long): ByteArray{
        val root = NSDictionary()
        val set = NSNumber("100000")
        val s = NSArray(3)

        val b = NSDictionary()
        val tt = NSNumber(dateTime)
        b.put("NS.time", tt)

        val dic = NSDictionary()

        val c = NSString("NSDate")
        val cc = NSArray(2)
        cc.setValue(0, "NSDate")
        cc.setValue(1, "NSObject")

        dic.put("\$classname", c)
        dic.put("\$classes", cc)

        s.setValue(0, "\$null")
        s.setValue(1, b)
        s.setValue(2, dic)

        val archiver = NSString("NSKeyedArchiver")

        val t = NSDictionary()


        root.put("\$version", set)
        root.put("\$objects", s)
        root.put("\$archiver", archiver)
        root.put("\$top", t)
        return (root.toXMLPropertyList()).toByteArray()
    }
}
