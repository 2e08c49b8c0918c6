package com.galvovex.pingxiang.subscribe.ui

import androidx.appcompat.app.AppCompatActivity

/** The user's subscribed columns (extra "cid": the column they were opened from). */
class MySubActivityK : AppCompatActivity()
