package com.galvovex.pingxiang.subscribe.ui

import androidx.appcompat.app.AppCompatActivity

/** All columns that can be subscribed (extra "cid"). */
class SubMoreActivity : AppCompatActivity()
