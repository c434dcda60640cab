#!/usr/bin/env python3
"""Stand-in for the TV box's adbd (the box itself can't be had here).

Speaks the ADB wire protocol that com.tananaev:adblib speaks, on 127.0.0.1:<port> (default 5555):
CNXN, AUTH (token, RSA signature checked against the accepted keys in <state>/adb_keys; an offered
public key is accepted, as a user tapping "Allow", and appended there), OPEN of `shell:`/`exec:`
streams, WRTE/OKAY/CLSE. Each command runs with sh in <state>/root, where the box's own tools
(see TOOLS) are one script, boxtool, that logs its name and arguments and prints what a test or try
placed for it under <state>/box/. Every command is logged to <state>/shell.log.

    python3 stubs/adbd/adbd.py <state-dir> [port]
"""
import base64, os, socketserver, struct, subprocess, sys, threading

CNXN, AUTH, OPEN, OKAY, CLSE, WRTE = (int.from_bytes(n, "little") for n in (b"CNXN", b"AUTH", b"OPEN", b"OKAY", b"CLSE", b"WRTE"))
TOKEN, SIGNATURE, RSAPUBLICKEY = 1, 2, 3
TOOLS = ("am", "pm", "cmd", "settings", "input", "getprop", "setprop", "reboot", "screencap",
         "uiautomator", "getevent", "dumpsys", "appops", "wm", "id", "cp", "mkdir")
STATE = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else "adbd-state")
PORT = int(sys.argv[2]) if len(sys.argv) > 2 else 5555
KEYS = os.path.join(STATE, "adb_keys")
lock = threading.Lock()


def public_key(data):
    """(n, e) of an ADB public key: base64 of {len, n0inv, n[len], rr[len], e}, words little-endian."""
    raw = base64.b64decode(data.split(b"\0")[0].split(b" ")[0])
    words = struct.unpack_from("<I", raw)[0]
    n = int.from_bytes(raw[8:8 + 4 * words], "little")
    e = struct.unpack_from("<I", raw, 8 + 8 * words)[0]
    return n, e


def verifies(token, signature):
    if not os.path.exists(KEYS):
        return False
    for line in open(KEYS, "rb").read().splitlines():
        if not line.strip():
            continue
        n, e = public_key(line)
        m = pow(int.from_bytes(signature, "big"), e, n).to_bytes((n.bit_length() + 7) // 8, "big")
        if m.startswith(b"\x00\x01\xff") and m.endswith(token):
            return True
    return False


class Connection(socketserver.BaseRequestHandler):
    def send(self, cmd, a0, a1, data=b""):
        header = struct.pack("<6I", cmd, a0, a1, len(data), sum(data) & 0xFFFFFFFF, cmd ^ 0xFFFFFFFF)
        with self.wlock:
            self.request.sendall(header + data)

    def recv(self, n):
        buf = b""
        while len(buf) < n:
            chunk = self.request.recv(n - len(buf))
            if not chunk:
                raise EOFError
            buf += chunk
        return buf

    def handle(self):
        self.wlock = threading.Lock()
        self.streams = {}
        self.next_id = 1
        token = os.urandom(20)
        try:
            while True:
                cmd, a0, a1, length, _, _ = struct.unpack("<6I", self.recv(24))
                data = self.recv(length) if length else b""
                if cmd == CNXN:
                    self.send(AUTH, TOKEN, 0, token)
                elif cmd == AUTH and a0 == SIGNATURE:
                    if verifies(token, data):
                        self.connected()
                    else:
                        self.send(AUTH, TOKEN, 0, token)
                elif cmd == AUTH and a0 == RSAPUBLICKEY:
                    with lock, open(KEYS, "ab") as f:
                        f.write(data.rstrip(b"\0") + b"\n")
                    self.connected()
                elif cmd == OPEN:
                    self.open(a0, data.rstrip(b"\0").decode())
                elif cmd == WRTE and a1 in self.streams:
                    self.send(OKAY, a1, a0)
                    proc = self.streams[a1][0]
                    proc.stdin.write(data)
                    proc.stdin.flush()
                elif cmd == OKAY and a1 in self.streams:
                    self.streams[a1][1].release()
                elif cmd == CLSE and a1 in self.streams:
                    self.streams.pop(a1)[0].kill()
        except (EOFError, OSError):
            pass
        finally:
            for proc, _ in self.streams.values():
                proc.kill()

    def connected(self):
        self.send(CNXN, 0x01000000, 4096, b"device::ro.product.name=standin;\0")

    def open(self, remote, service):
        kind, _, command = service.partition(":")
        if kind not in ("shell", "exec"):
            self.send(CLSE, 0, remote)
            return
        with lock, open(os.path.join(STATE, "shell.log"), "a") as f:
            f.write(command + "\n")
        local, self.next_id = self.next_id, self.next_id + 1
        env = dict(os.environ, ADBD_STATE=STATE, PATH=os.path.join(STATE, "bin") + os.pathsep + os.environ["PATH"])
        proc = subprocess.Popen(["sh", "-c", command], cwd=os.path.join(STATE, "root"), env=env,
                                stdin=subprocess.PIPE, stdout=subprocess.PIPE, stderr=subprocess.STDOUT)
        okay = threading.Semaphore(0)
        self.streams[local] = (proc, okay)
        self.send(OKAY, local, remote)
        threading.Thread(target=self.pump, args=(proc, okay, local, remote), daemon=True).start()

    def pump(self, proc, okay, local, remote):
        try:
            while True:
                chunk = proc.stdout.read1(4096)
                if not chunk:
                    break
                self.send(WRTE, local, remote, chunk)
                okay.acquire()
            proc.wait()
            if self.streams.pop(local, None):
                self.send(CLSE, local, remote)
        except OSError:
            pass


def main():
    for d in ("root", "bin", "box"):
        os.makedirs(os.path.join(STATE, d), exist_ok=True)
    tool = os.path.join(os.path.dirname(os.path.abspath(__file__)), "boxtool")
    for name in TOOLS:
        link = os.path.join(STATE, "bin", name)
        if not os.path.lexists(link):
            os.symlink(tool, link)
    socketserver.ThreadingTCPServer.allow_reuse_address = True
    socketserver.ThreadingTCPServer.daemon_threads = True
    with socketserver.ThreadingTCPServer(("127.0.0.1", PORT), Connection) as server:
        print("listening", PORT, flush=True)
        server.serve_forever()


if __name__ == "__main__":
    main()
