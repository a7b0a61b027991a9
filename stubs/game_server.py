"""Stand-in for the game's server: only its token check, POST /check_token with the form fields
userID and token, answering {"valid":"true"} or {"valid":"false"}.
The token rule, shared with stubs/java/com/u8/sdk/platform/U8Platform.java: the token of user id N
is the hex SHA-256 of "u8-stand-in:N".
Start: python3 stubs/game_server.py [port], port 8080 by default, on 127.0.0.1."""
import hashlib
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs


class CheckToken(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path != "/check_token":
            self.send_error(404)
            return
        form = parse_qs(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode())
        user_id = form.get("userID", [""])[0]
        token = form.get("token", [""])[0]
        valid = token == hashlib.sha256(("u8-stand-in:" + user_id).encode()).hexdigest()
        body = json.dumps({"valid": "true" if valid else "false"}).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


HTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8080), CheckToken).serve_forever()
