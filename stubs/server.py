#!/usr/bin/env python3
"""Stand-in for the GIF upload server (gifmaker.example) and the ad server (ads-server.example),
which are not served here. One small HTTP server on 127.0.0.1, also answering HTTPS on port 443
with the certificate that build-android.sh makes in target/stub-tls (the app fetches its ads over
HTTPS); stubs/hosts maps both host names to it for the JVM (-Djdk.net.hosts.file=stubs/hosts).

    python3 stubs/server.py [PORT] [UPLOAD_DIR]

PORT defaults to 80. UPLOAD_DIR (or the environment variable GIF_STUB_UPLOAD_DIR) defaults to
target/stub-server-files beside stubs/. Runs until killed.

    POST /gifs/webservice/          multipart/form-data, file part "gifs": stores it as <name>.gif
                                    and answers {"success":"true","path":"<name>.gif"}
    HEAD|GET /gifs/<name>           200 (GET: the bytes, image/gif) if stored, else 404
    GET /GameWebServices/ManageAds/Services/ManageAds.php?...   the JSON array in stubs/ads.json
    GET /GameWebServices/ManageAds/AllIcons/<icon>              stubs/icons/<icon> (PNG), else 404
"""
import email.parser
import email.policy
import json
import os
import ssl
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit

STUBS = os.path.dirname(os.path.abspath(__file__))
ADS_FILE = os.path.join(STUBS, "ads.json")
ICONS = os.path.join(STUBS, "icons")
UPLOAD_DIR = os.path.join(os.path.dirname(STUBS), "target", "stub-server-files")
TLS_DIR = os.path.join(os.path.dirname(STUBS), "target", "stub-tls")

_name_lock = threading.Lock()
_last_name = [0]


def new_name():
    """A fresh name: milliseconds since the epoch, bumped so that two uploads never share one."""
    with _name_lock:
        n = max(int(time.time() * 1000), _last_name[0] + 1)
        _last_name[0] = n
    return "gif_%d.gif" % n


def safe_file(folder, name):
    """folder/name if name is a plain file name that exists there, else None."""
    if not name or "/" in name or "\\" in name or name.startswith("."):
        return None
    path = os.path.join(folder, name)
    return path if os.path.isfile(path) else None


def multipart_file(content_type, body, field):
    """The bytes of the form part named field, or None."""
    head = ("Content-Type: %s\r\nMIME-Version: 1.0\r\n\r\n" % content_type).encode("latin-1")
    message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(head + body)
    if not message.is_multipart():
        return None
    for part in message.iter_parts():
        if part.get_param("name", header="content-disposition") == field:
            return part.get_payload(decode=True)
    return None


class Handler(BaseHTTPRequestHandler):
    server_version = "GifMakerStub/1.0"

    def log_message(self, fmt, *args):
        pass

    def send_bytes(self, code, data, content_type, head_only=False):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if not head_only:
            self.wfile.write(data)

    def send_json(self, code, value):
        self.send_bytes(code, json.dumps(value).encode("utf-8"), "application/json")

    def not_found(self, head_only=False):
        self.send_bytes(404, b"Not Found\n", "text/plain", head_only)

    def read_body(self):
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            data = bytearray()
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                        pass
                    return bytes(data)
                data += self.rfile.read(size)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get("Content-Length", "0") or 0))

    def get_or_head(self, head_only):
        path = urlsplit(self.path).path
        if path.startswith("/gifs/") and path.count("/") == 2:
            stored = safe_file(UPLOAD_DIR, path[len("/gifs/"):])
            if stored is None:
                return self.not_found(head_only)
            with open(stored, "rb") as f:
                return self.send_bytes(200, f.read(), "image/gif", head_only)
        if path == "/GameWebServices/ManageAds/Services/ManageAds.php":
            with open(ADS_FILE, "rb") as f:
                return self.send_bytes(200, f.read(), "application/json", head_only)
        prefix = "/GameWebServices/ManageAds/AllIcons/"
        if path.startswith(prefix):
            icon = safe_file(ICONS, path[len(prefix):])
            if icon is None:
                return self.not_found(head_only)
            with open(icon, "rb") as f:
                return self.send_bytes(200, f.read(), "image/png", head_only)
        self.not_found(head_only)

    def do_GET(self):
        self.get_or_head(False)

    def do_HEAD(self):
        self.get_or_head(True)

    def do_POST(self):
        path = urlsplit(self.path).path
        body = self.read_body()
        if path.rstrip("/") != "/gifs/webservice":
            return self.not_found()
        content_type = self.headers.get("Content-Type", "")
        data = None
        if content_type.lower().startswith("multipart/form-data"):
            try:
                data = multipart_file(content_type, body, "gifs")
            except Exception as e:  # a malformed form is the client's fault
                sys.stderr.write("server.py: bad multipart body: %s\n" % e)
        if not data:
            return self.send_json(400, {"success": "false", "message": "no file part \"gifs\""})
        os.makedirs(UPLOAD_DIR, exist_ok=True)
        name = new_name()
        with open(os.path.join(UPLOAD_DIR, name), "wb") as f:
            f.write(data)
        self.send_json(200, {"success": "true", "path": name})


def main():
    global UPLOAD_DIR
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 80
    UPLOAD_DIR = os.path.abspath(sys.argv[2] if len(sys.argv) > 2
                                 else os.environ.get("GIF_STUB_UPLOAD_DIR", UPLOAD_DIR))
    os.makedirs(UPLOAD_DIR, exist_ok=True)
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True
    sys.stderr.write("server.py: http://127.0.0.1:%d/, uploads in %s\n" % (port, UPLOAD_DIR))
    if os.path.isfile(os.path.join(TLS_DIR, "cert.pem")):
        tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        tls.load_cert_chain(os.path.join(TLS_DIR, "cert.pem"), os.path.join(TLS_DIR, "key.pem"))
        secure = ThreadingHTTPServer(("127.0.0.1", 443), Handler)
        secure.daemon_threads = True
        secure.socket = tls.wrap_socket(secure.socket, server_side=True)
        threading.Thread(target=secure.serve_forever, daemon=True).start()
        sys.stderr.write("server.py: https://127.0.0.1:443/\n")
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
