package com.galvovex.pingxiang.subscribe.ui

import androidx.appcompat.app.AppCompatActivity

/** Search in the subscribed columns (extra "cid"). */
class SubSearchNewsActivity : AppCompatActivity()
