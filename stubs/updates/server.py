#!/usr/bin/env python3
"""Stand-in for the apps' update server (the real one can't be had here).

A small loopback HTTP server that serves the files of one folder as they are: the update list
(JSON, in the form the app reads) and the APK files it names. Tests and tries write that folder and
point the app's update-list setting at http://127.0.0.1:<port>/<path of the list>.

    python3 stubs/updates/server.py <folder> [port]

Port 0 (the default) takes a free port. Prints "listening <port>" when ready.
"""
import functools, http.server, sys

folder = sys.argv[1]
port = int(sys.argv[2]) if len(sys.argv) > 2 else 0
handler = functools.partial(http.server.SimpleHTTPRequestHandler, directory=folder)
handler.func.log_message = lambda self, *args: None
with http.server.ThreadingHTTPServer(("127.0.0.1", port), handler) as server:
    print("listening", server.server_address[1], flush=True)
    server.serve_forever()
