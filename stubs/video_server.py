#!/usr/bin/env python3
"""Stand-in for the video server, which can't be had here.

Usage: python3 stubs/video_server.py PORT FOLDER USER:PASSWORD:DATABASE [...]

POST /login       form user, passwd, database (GB2312). A known account gets a GBK page holding
                  完成 and a fresh random run_id cookie; any other gets one holding 用户名密码错误.
POST /upload      multipart uid, runid and file: the video of a live login is stored in FOLDER
                  under a new id, which is the answer.
POST /uploadInfo  multipart uid, runid, database, id, name, c11 (duration) and an optional image:
                  for a live login and an id that /upload gave, the thumbnail is stored as
                  FOLDER/<id>.jpg and the details as a line of FOLDER/details.txt.
Anything else is refused with 403.
"""
import json, os, re, secrets, sys, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

folder = sys.argv[2]
accounts = {tuple(account.split(":", 2)) for account in sys.argv[3:]}
sessions = {}  # run_id -> user
videos = set()
lock = threading.Lock()


def multipart(content_type, body):
    fields, files = {}, {}
    boundary = re.search(r"boundary=(\S+)", content_type or "")
    if boundary:
        for part in body.split(b"--" + boundary.group(1).encode())[1:-1]:
            head, _, data = part[2:-2].partition(b"\r\n\r\n")
            name = re.search(rb'name="([^"]*)"', head).group(1).decode()
            filename = re.search(rb'filename="([^"]*)"', head)
            if filename:
                files[name] = (filename.group(1).decode(), data)
            else:
                fields[name] = data.decode("utf-8")
    return fields, files


class Handler(BaseHTTPRequestHandler):
    def answer(self, text, status=200, cookie=None):
        data = text.encode("gbk")
        self.send_response(status)
        self.send_header("Content-Type", "text/html; charset=GBK")
        self.send_header("Content-Length", str(len(data)))
        if cookie:
            self.send_header("Set-Cookie", "run_id=%s; Path=/" % cookie)
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        if self.path == "/login":
            form = parse_qs(body.decode("ascii"), encoding="gb2312")
            account = tuple(form.get(key, [""])[0] for key in ("user", "passwd", "database"))
            if account not in accounts:
                return self.answer("<html><body>用户名密码错误</body></html>")
            run_id = secrets.token_hex(16)
            with lock:
                sessions[run_id] = account[0]
            return self.answer("<html><body>完成</body></html>", cookie=run_id)
        fields, files = multipart(self.headers.get("Content-Type"), body)
        with lock:
            if sessions.get(fields.get("runid")) != fields.get("uid") or not fields.get("uid"):
                return self.answer("未登录", 403)
            if self.path == "/upload" and "file" in files:
                video_id = secrets.token_hex(8)
                with open(os.path.join(folder, video_id + ".mp4"), "wb") as out:
                    out.write(files["file"][1])
                videos.add(video_id)
                return self.answer(video_id)
            if self.path == "/uploadInfo" and fields.get("id") in videos:
                if "image" in files:
                    with open(os.path.join(folder, fields["id"] + ".jpg"), "wb") as out:
                        out.write(files["image"][1])
                details = {key: fields.get(key) for key in ("database", "id", "c11", "name")}
                with open(os.path.join(folder, "details.txt"), "a", encoding="utf-8") as out:
                    out.write(json.dumps(details, ensure_ascii=False) + "\n")
                return self.answer("ok")
        self.answer("拒绝", 403)


if __name__ == "__main__":
    os.makedirs(folder, exist_ok=True)
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
