#!/usr/bin/env python3
"""Stand-in for the exchange-rate service https://www.mycurrency.net, which can't be reached here.

CheckBookBaseActivity.getNetWorkRate asks for <server>/<CC>.json, CC being the first two letters of
the home currency code, and reads the reply with Gson into entity.JsonRootBean:
    {"baseCurrency": "USD", "baseCountry": "US",
     "rates": [{"code": "EU", "name": "Euro", "currency_code": "EUR", "rate": 0.92}, ...]}
where rate is how many units of currency_code one unit of baseCurrency buys. The base currency is the
first currency of the table below whose code starts with CC; each rate is computed from the table,
which holds the units per US dollar. An unknown CC gets 404.

Run: python3 stubs/rates/rate_server.py [port]   (port 0 or none: a free port). It listens on
127.0.0.1 and prints "http://127.0.0.1:<port>" once it is ready. The app asks it when the Java
system property rates.server holds that address.
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

# Units of each currency per 1 US dollar, and the currency's name.
TABLE = [
    ("USD", "US Dollar", 1.0),
    ("EUR", "Euro", 0.92),
    ("GBP", "British Pound", 0.79),
    ("JPY", "Japanese Yen", 151.0),
    ("CNY", "Chinese Yuan", 7.2),
    ("CAD", "Canadian Dollar", 1.36),
    ("AUD", "Australian Dollar", 1.52),
    ("CHF", "Swiss Franc", 0.88),
    ("HKD", "Hong Kong Dollar", 7.82),
    ("INR", "Indian Rupee", 83.3),
    ("SGD", "Singapore Dollar", 1.35),
    ("NZD", "New Zealand Dollar", 1.66),
]


def rates_for(country):
    base = next((row for row in TABLE if row[0].startswith(country)), None)
    if base is None:
        return None
    return {
        "baseCurrency": base[0],
        "baseCountry": country,
        "rates": [{"code": code[:2], "name": name, "currency_code": code, "rate": round(per_usd / base[2], 6)}
                  for code, name, per_usd in TABLE],
    }


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        name = self.path.split("?")[0].lstrip("/")
        reply = rates_for(name[:-len(".json")].upper()) if name.endswith(".json") else None
        body = json.dumps(reply).encode() if reply else b'{"error":"not found"}'
        self.send_response(200 if reply else 404)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        pass


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    print("http://127.0.0.1:%d" % server.server_address[1], flush=True)
    server.serve_forever()
