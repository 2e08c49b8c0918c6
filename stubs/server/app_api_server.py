#!/usr/bin/env python3
"""Stands in for the news app's API (ApiConfig's app.apiBase): app token, share statistics, its web pages,
the subscription list (columns, top articles, the user's subscriptions, subscribing) and the user center
(third-party login, user info, tasks, social module name, statistics events, score and invite pages).

Columns and articles are read from app/columns.json and app/articles.json, pages from app/pages/, user
center settings from app/user.json. State (tokens, accounts, subscriptions) is kept in run/app/state.json and
the received statistics in run/app/*.log (run/ is git-ignored).
Run: python3 stubs/server/app_api_server.py [--port 18081]
"""
import argparse
import html
import json
import os
import threading
import time
import uuid
from urllib.parse import parse_qs, urlsplit

from stub_http import Handler as JsonHandler, png, serve

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, "app")
RUN = os.path.join(HERE, "run", "app")
LOCK = threading.Lock()

COLUMNS = {}   # columnID -> column of columns.json
ARTICLES = []  # articles.json, newest first
USER = {}      # user.json
STATE = {"tokens": {}, "accounts": {}, "identities": {}, "subscriptions": {}}


def read(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        return json.load(f)


def load():
    os.makedirs(RUN, exist_ok=True)
    COLUMNS.update({c["columnID"]: c for c in read("columns.json")["columns"]})
    ARTICLES[:] = sorted(read("articles.json")["articles"], key=lambda a: a["publishTime"], reverse=True)
    USER.update(read("user.json"))
    path = os.path.join(RUN, "state.json")
    if os.path.exists(path):
        with open(path, encoding="utf-8") as f:
            STATE.update(json.load(f))


def save():
    with open(os.path.join(RUN, "state.json.tmp"), "w", encoding="utf-8") as f:
        json.dump(STATE, f, ensure_ascii=False, indent=1)
    os.replace(os.path.join(RUN, "state.json.tmp"), os.path.join(RUN, "state.json"))


def log(name, record):
    record["received"] = int(time.time() * 1000)
    with open(os.path.join(RUN, name), "a", encoding="utf-8") as f:
        f.write(json.dumps(record, ensure_ascii=False) + "\n")


def number(value, default=0):
    try:
        return int(value)
    except (TypeError, ValueError):
        return default


# ---- subscriptions -------------------------------------------------------------------------------------------

def subscriptions(cid, uid):
    """The user's subscribed column ids under column cid: a logged-out reader (no uid) sees the column's defaults,
    a user starts with none and subscribes."""
    if not uid:
        return COLUMNS.get(cid, {}).get("defaultSubscriptions", [])
    return STATE["subscriptions"].get("%s/%s" % (cid, uid), [])


def column(c, base):
    return {"columnID": c["columnID"], "columnName": c["columnName"], "imgUrl": base + "img/column_%d.png" % c["columnID"],
            "isUserSubscribe": "0", "userID": "0"}


def articles(cid):
    return [{k: v for k, v in a.items() if k != "columnID"} for a in ARTICLES if a["columnID"] == cid]


def top_articles(q):
    """Top articles of the column whose type is one asked for plus 100 (12 -> 112)."""
    types = set((q.get("articleType") or "").split(","))
    return {"success": True, "list": [a for a in articles(number(q.get("cid")))
                                      if str(number(a["articleType"]) - 100) in types]}


def rec_columns(q, base):
    cid = number(q.get("cid"))
    c = COLUMNS.get(cid)
    if not c:
        return {"success": False, "msg": "no column %s" % q.get("cid")}
    mine = subscriptions(cid, q.get("uid") or "")
    cols = [dict(column(COLUMNS[i], base), isSubscribed=i in mine, columnStyle=0) for i in c.get("recommend", [])]
    return {"success": True, "recName": c["recName"], "recTag": c["recTag"], "subShowStyle": c["subShowStyle"],
            "recSubCols": cols}


def my_subscribe(q, base):
    """A page of the user's subscriptions: count entries after the first start ones, each with its articles."""
    mine = subscriptions(number(q.get("cid")), q.get("uid") or "")
    start, count = max(number(q.get("start")), 0), max(number(q.get("count"), 10), 1)
    page = [{"subcolumn": column(COLUMNS[i], base), "subArticallist": articles(i)}
            for i in mine[start:start + count] if i in COLUMNS]
    return {"success": True, "sublistSize": len(mine) if mine else -1, "sublist": page}


def dy_subscribe(form):
    """type 1 subscribes the logged-in user (uid) to the column ids cids under the columns recommending them."""
    uid = form.get("uid", "")
    result = []
    for cid in [number(x, None) for x in form.get("cids", "").split(",") if x.strip()]:
        ok = form.get("type") == "1" and uid != "" and cid in COLUMNS
        if ok:
            for parent in COLUMNS.values():
                if cid in parent.get("recommend", []):
                    mine = list(subscriptions(parent["columnID"], uid))
                    if cid not in mine:
                        STATE["subscriptions"]["%s/%s" % (parent["columnID"], uid)] = mine + [cid]
        result.append({"cid": cid, "success": ok})
    save()
    return {"cids": result}


# ---- app token, user center ----------------------------------------------------------------------------------

def app_token(form):
    device = form.get("deviceID", "")
    token = STATE["tokens"].get(device) or uuid.uuid4().hex
    STATE["tokens"][device] = token
    save()
    return {"success": True, "token": token}


def third_login(form, base):
    """Logs in with a platform identity (uType + the platform's user id, code); its first login creates the account."""
    key = "%s:%s" % (form.get("uType", ""), form.get("code", ""))
    if not form.get("code"):
        return {"isSuccess": False, "msg": "no platform user id"}
    uid = STATE["identities"].get(key)
    first = uid is None
    if first:
        uid = str(1000 + len(STATE["accounts"]) + 1)
        STATE["identities"][key] = uid
        STATE["accounts"][uid] = {"uid": int(uid), "userID": uid, "uType": number(form.get("uType")),
                                  "nickName": form.get("nickName") or "用户" + uid,
                                  "faceUrl": form.get("userPhoto") or base + "img/face_%s.png" % uid,
                                  "mobile": "", "scores": 0, "inviteNum": 0, "inviteCode": uuid.uuid4().hex[:6].upper(),
                                  "userGroupID": "", "tasks": []}
    save()
    return dict(account(uid), isSuccess=True, isFirstRegister=first)


def account(uid):
    return {k: v for k, v in STATE["accounts"][uid].items() if k != "tasks"}


def user_info(q, base):
    uid = q.get("uid", "")
    if uid not in STATE["accounts"]:
        return {"success": False, "msg": "no user %s" % uid}
    return {"account": dict(account(uid), isSuccess=True), "interaction": {"msgCount": 0},  # no messages kept here
            "userReward": dict(USER["userReward"], userRewardUrl=base + USER["userReward"]["userRewardUrl"])}


def user_task(form):
    """A done task earns its score (user.json taskScores) once per task and argument."""
    uid, done = form.get("uid", ""), "%s:%s" % (form.get("task", ""), form.get("arg", ""))
    a = STATE["accounts"].get(uid)
    if a is None or form.get("task") not in USER["taskScores"]:
        return {"success": False}
    if done not in a["tasks"]:
        a["tasks"].append(done)
        a["scores"] += USER["taskScores"][form["task"]]
        save()
    return {"success": True, "scores": a["scores"]}


def page(title, text):
    return ("<!DOCTYPE html>\n<meta charset=\"utf-8\"><title>%s</title>\n<h1>%s</h1>\n<p>%s</p>\n"
            % (title, title, html.escape(text))).encode("utf-8")


def my_score(q):
    a = STATE["accounts"].get(q.get("uid", ""))
    return page("我的积分", "积分：%d" % a["scores"] if a else "未登录")


def invite(q):
    return page("邀请好友", "邀请码：%s，已邀请 %s 人" % (q.get("inviteCode", ""), q.get("inviteNum", "0")))


class Handler(JsonHandler):
    def base(self):
        return "http://%s/" % (self.headers.get("Host") or "%s:%d" % self.server.server_address)

    def do_GET(self):
        url = urlsplit(self.path)
        path, q = url.path.strip("/"), {k: v[0] for k, v in parse_qs(url.query).items()}
        page = os.path.join(DATA, "pages", path if path.endswith(".html") else path + ".html")
        if path == "subscribe/topArticles":
            self.send_json(top_articles(q))
        elif path == "subscribe/recColumns":
            self.send_json(rec_columns(q, self.base()))
        elif path == "subscribe/mySubscribe":
            # The list merges a page only after the recommended columns arrived; they are asked for together.
            time.sleep(0.15)
            self.send_json(my_subscribe(q, self.base()))
        elif path == "userInfo":
            self.send_json(user_info(q, self.base()))
        elif path == "myScore":
            self.send(200, my_score(q), "text/html;charset=UTF-8")
        elif path == "invite":
            self.send(200, invite(q), "text/html;charset=UTF-8")
        elif path == "socialModule":
            self.send_json({"name": USER["socialModuleName"]})
        elif path.startswith("img/") and path.endswith(".png"):
            c = COLUMNS.get(number(path[len("img/column_"):-4], None)) if path.startswith("img/column_") else None
            self.send(200, png(bytes.fromhex((c["color"] if c else USER["faceColor"]).lstrip("#")), 96, 96), "image/png")
        elif ".." not in path and os.path.isfile(page):
            with open(page, "rb") as f:
                self.send(200, f.read(), "text/html;charset=UTF-8")
        else:
            self.send(404, b"not found", "text/plain")

    def do_POST(self):
        path = urlsplit(self.path).path.strip("/")
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
        form = {k: v[0] for k, v in parse_qs(raw, keep_blank_values=True).items()}
        with LOCK:
            if path == "api/getAppToken":
                self.send_json(app_token(form))
            elif path == "api/shareStatistics":
                log("share.log", form)
                self.send_json({"success": True})
            elif path == "subscribe/dySubscribe":
                self.send_json(dy_subscribe(form))
            elif path == "thirdLogin":
                self.send_json(third_login(form, self.base()))
            elif path == "userTask":
                self.send_json(user_task(form))
            elif path == "event":
                log("event.log", form)
                self.send_json({"success": True})
            else:
                self.send(404, b"not found", "text/plain")


def main():
    parser = argparse.ArgumentParser(description="News app API stand-in")
    parser.add_argument("--port", type=int, default=18081)
    port = parser.parse_args().port
    load()
    serve(Handler, port, "app API stand-in on http://127.0.0.1:%d/ (%d columns, %d articles, %d accounts)"
          % (port, len(COLUMNS), len(ARTICLES), len(STATE["accounts"])))


if __name__ == "__main__":
    main()
