#!/usr/bin/env python3
"""Stands in for the Heracles applet platform: its API, package/icon/splash files, share page and statistics.

The SDK posts every operation to one URL (/heracles/api) in the envelope
{eventId, interface: {name, param}, version, caller, seqId, timestamp} and reads {code, message, data}.
Applets are listed in platform/applets.json; each applet's source is platform/applets/<package_id>/
(manifest.json gives its name and version). At start-up each folder is zipped into <package_id>.wgt
(under run/, git-ignored) and its MD5 computed. Statistics records are appended to run/track.log.
Run: python3 stubs/server/platform_server.py [--port 18080]
"""
import argparse
import hashlib
import html
import io
import json
import os
import time
import zipfile
from urllib.parse import parse_qs, quote, urlsplit

from stub_http import Handler as JsonHandler, png, serve

HERE = os.path.dirname(os.path.abspath(__file__))
PLATFORM = os.path.join(HERE, "platform")
RUN = os.path.join(HERE, "run")

OK, OFFLINE, BAD_REQUEST, UNKNOWN_OPERATION, NOT_FOUND = 0, 30001, 40000, 40400, 40404

APPLETS = []  # entries of applets.json, plus name, version, md5 and the file names served
FILES = {}    # path under /heracles/files/ -> (bytes, content type)


def wgt(folder):
    """Zips an applet folder; fixed timestamps, so the MD5 changes only with the content."""
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
        for root, dirs, names in os.walk(folder):
            dirs.sort()
            for name in sorted(names):
                path = os.path.join(root, name)
                info = zipfile.ZipInfo(os.path.relpath(path, folder).replace(os.sep, "/"))
                info.external_attr = 0o644 << 16
                with open(path, "rb") as f:
                    z.writestr(info, f.read(), zipfile.ZIP_DEFLATED)
    return buf.getvalue()


def load():
    os.makedirs(RUN, exist_ok=True)
    with open(os.path.join(PLATFORM, "applets.json"), encoding="utf-8") as f:
        applets = json.load(f)["applets"]
    for a in applets:
        pid = a["package_id"]
        folder = os.path.join(PLATFORM, "applets", pid)
        with open(os.path.join(folder, "manifest.json"), encoding="utf-8") as f:
            manifest = json.load(f)
        a["name"], a["version"] = manifest["name"], manifest["version"]["name"]
        data = wgt(folder)
        with open(os.path.join(RUN, pid + ".wgt"), "wb") as f:
            f.write(data)
        a["md5"] = hashlib.md5(data).hexdigest()
        a["wgt"] = pid + ".wgt"
        FILES[a["wgt"]] = (data, "application/zip")
        rgb = bytes.fromhex(a["color"].lstrip("#"))
        for kind, size in (("icon", (48, 48)), ("splash", (90, 160))):
            image = png(rgb, *size)
            # The SDK keeps the last path segment as the image's version, so it carries a hash of the image.
            a[kind] = "%s_%s_%s.png" % (pid, kind, hashlib.md5(image).hexdigest()[:8])
            FILES[a[kind]] = (image, "image/png")
    APPLETS[:] = applets


def item(a, base):
    """An applet as the SDK's PluginItemModel."""
    return {"package_id": a["package_id"], "icon": base + a["icon"], "splash": base + a["splash"],
            "status": a["status"],
            "packageInfo": {"package_id": a["package_id"], "package_md5": a["md5"], "package_url": base + a["wgt"],
                            "version": a["version"], "index_path": a["index_path"],
                            "environment": a["environment"]}}


def one(key, value, environment):
    """getAppletInfo / getAppletInfoByPackageId: the applet online in that environment, else an error."""
    for a in APPLETS:
        if a[key] == value and a["environment"] == environment:
            if a["status"] == 0:
                return OFFLINE, "applet %s is offline" % a["package_id"], None
            return OK, "success", a
    return NOT_FOUND, "no applet %s in environment %s" % (value, environment), None


def operate(name, param, base):
    """Answers one API operation as (code, message, data)."""
    if name == "common.applet.checkInstalledAppletUpdated":
        installed = {i.get("packageId"): i.get("md5") for i in param.get("applets") or []}
        # Installed applets whose package changed, or which went offline (the SDK sets its flag from status).
        return OK, "success", [item(a, base) for a in APPLETS if a["package_id"] in installed
                               and (installed[a["package_id"]] != a["md5"] or a["status"] == 0)]
    if name == "common.applet.getAppletIconList":
        return OK, "success", [{"package_id": a["package_id"], "icon": base + a["icon"]} for a in APPLETS]
    if name == "common.applet.getPreloadAppletList":
        return OK, "success", [item(a, base) for a in APPLETS if a.get("preload") and a["status"] != 0]
    if name == "common.applet.getAppletInfo":
        code, message, a = one("applet_id", param.get("appletId"), param.get("environment"))
    elif name == "common.applet.getAppletInfoByPackageId":
        code, message, a = one("package_id", param.get("packageId"), param.get("environment"))
    else:
        return UNKNOWN_OPERATION, "unknown operation %s" % name, None
    return code, message, item(a, base) if a else None


def share_page(query):
    """The H5 landing page of a share link: shows the link's parameters and a link back into the app."""
    raw = (query.get("p") or [""])[0]
    try:
        p = json.loads(raw)
    except ValueError:
        p = None
    if not isinstance(p, dict):
        return "<!DOCTYPE html><meta charset=\"utf-8\"><title>Applet</title><p>No link parameters.</p>"
    names = {a["package_id"]: a["name"] for a in APPLETS}
    rows = "".join("<tr><th>%s</th><td>%s</td></tr>" % (html.escape(k), html.escape(json.dumps(v, ensure_ascii=False)
                   if isinstance(v, (dict, list)) else str(v))) for k, v in p.items())
    title = html.escape(names.get(p.get("appId"), "Applet"))
    link = html.escape("%s://applet?p=%s" % (p.get("schema", ""), quote(raw)))
    return ("<!DOCTYPE html><meta charset=\"utf-8\"><title>%s</title><h1>%s</h1><table>%s</table>"
            "<p><a href=\"%s\">Open in app</a></p>" % (title, title, rows, link))


class Handler(JsonHandler):
    def body(self):
        try:
            return json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"null")
        except ValueError:
            return None

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path.startswith("/heracles/files/") and url.path[16:] in FILES:
            self.send(200, *FILES[url.path[16:]])
        elif url.path == "/heracles/share":
            self.send(200, share_page(parse_qs(url.query)).encode("utf-8"), "text/html;charset=UTF-8")
        else:
            self.send(404, b"not found", "text/plain")

    def do_POST(self):
        path, body = urlsplit(self.path).path, self.body()
        if path == "/heracles/api":
            face = body.get("interface") if isinstance(body, dict) else None
            if not isinstance(face, dict):
                return self.send_json({"code": BAD_REQUEST, "message": "no interface in the request", "data": None})
            param = face.get("param") if isinstance(face.get("param"), dict) else {}
            base = "http://%s/heracles/files/" % (self.headers.get("Host") or "%s:%d" % self.server.server_address)
            code, message, data = operate(face.get("name"), param, base)
            self.send_json({"code": code, "message": message, "data": data})
        elif path == "/heracles/stat/api/track":
            records = body.get("records") if isinstance(body, dict) else None
            if not isinstance(records, list):
                return self.send_json({"code": BAD_REQUEST, "message": "no records", "data": None})
            headers = {k: self.headers.get(k) for k in ("device", "os", "appVersion", "session-id", "platform")}
            with open(os.path.join(RUN, "track.log"), "a", encoding="utf-8") as f:
                for r in records:
                    f.write(json.dumps({"received": int(time.time() * 1000), "headers": headers, "record": r},
                                       ensure_ascii=False) + "\n")
            self.send_json({"code": OK, "message": "success", "data": {"count": len(records)}})
        else:
            self.send(404, b"not found", "text/plain")


def main():
    parser = argparse.ArgumentParser(description="Applet platform stand-in")
    parser.add_argument("--port", type=int, default=18080)
    port = parser.parse_args().port
    load()
    for a in APPLETS:
        print("%s %s %s md5 %s status %d" % (a["package_id"], a["name"], a["version"], a["md5"], a["status"]))
    serve(Handler, port, "applet platform stand-in on http://127.0.0.1:%d/heracles/" % port)


if __name__ == "__main__":
    main()
