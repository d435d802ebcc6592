#!/usr/bin/env python3
"""Stand-in for the messaging server the program talks to; not the real server.

It answers the packets unnamed.Account writes from its own small user table:
the short info request (family 21, subtype 2, type 2000, 1210 + LE int id) with
the 2010/260 reply carrying the user's nick, and the remove-me packet (family 19,
subtype 22) by removing the sender from that user's contact list.

Frame, both ways: a big-endian short length of the rest, then family, subtype
(shorts), request id (int) and the data. A connection starts with family 1,
subtype 2 carrying the sender's account id.

Usage: python3 stubs/server.py [--port 5190] [--users users.json]
(port 0 picks a free port; the "listening" line names it). users.json maps
id -> {"nick": ..., "contacts": [ids]}.
"""
import argparse
import json
import signal
import socketserver
import struct
import sys
import threading

USERS = {
    "1001": {"nick": "Me", "contacts": ["1002", "1003"]},
    "1002": {"nick": "Ann", "contacts": ["1001", "1003"]},
    "1003": {"nick": "Bob", "contacts": ["1001"]},
}
lock = threading.Lock()


def log(text):
    print(text, flush=True)


def frame(family, subtype, request_id, data):
    return struct.pack(">HHHI", 8 + len(data), family, subtype, request_id) + data


def short_info(request_id, data):
    """Meta request: flags, sender id, type, extra, then the request data."""
    n = data[2]
    at = 3 + n
    (kind,) = struct.unpack_from("<H", data, at)
    at += 3 + data[at + 2]
    if kind != 2000 or len(data) < at + 6:
        return None
    sub, target = struct.unpack_from("<HI", data, at)
    if sub != 1210:
        return None
    with lock:
        user = USERS.get(str(target))
    if user is None:
        body = struct.pack("<HHB", 2010, 260, 1)
    else:
        nick = user["nick"].encode("utf-8")
        body = struct.pack("<HHBH", 2010, 260, 0, len(nick)) + nick
    log("short info of %s: %s" % (target, user["nick"] if user else "unknown"))
    return frame(21, 3, request_id, body)


def remove_me(sender, data):
    target = data[1:1 + data[0]].decode("utf-8", "replace")
    with lock:
        contacts = USERS.get(target, {}).get("contacts", [])
        if sender in contacts:
            contacts.remove(sender)
            log("removed %s from the contact list of %s" % (sender, target))
        else:
            log("%s is not in the contact list of %s" % (sender, target))


class Handler(socketserver.StreamRequestHandler):
    def read(self, n):
        data = self.rfile.read(n)
        if len(data) < n:
            raise EOFError
        return data

    def handle(self):
        sender = None
        try:
            while True:
                (length,) = struct.unpack(">H", self.read(2))
                family, subtype, request_id = struct.unpack(">HHI", self.read(8))
                data = self.read(length - 8)
                if (family, subtype) == (1, 2):
                    sender = data.decode("utf-8", "replace")
                    log("login %s" % sender)
                elif (family, subtype) == (21, 2):
                    reply = short_info(request_id, data)
                    if reply:
                        self.wfile.write(reply)
                        self.wfile.flush()
                elif (family, subtype) == (19, 22):
                    remove_me(sender, data)
        except (EOFError, OSError, struct.error, IndexError):
            pass


class Server(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True


def main():
    global USERS
    parser = argparse.ArgumentParser(description="stand-in messaging server")
    parser.add_argument("--port", type=int, default=5190)
    parser.add_argument("--users", help="JSON file: id -> {nick, contacts}")
    args = parser.parse_args()
    if args.users:
        with open(args.users) as f:
            USERS = json.load(f)
    signal.signal(signal.SIGTERM, lambda *a: sys.exit(0))
    server = Server(("127.0.0.1", args.port), Handler)
    log("listening on 127.0.0.1:%d" % server.server_address[1])
    try:
        server.serve_forever()
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
