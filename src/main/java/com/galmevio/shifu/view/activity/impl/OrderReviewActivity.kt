/*
 * Opened by order_review notifications; adds nothing to AppCompatActivity.
 */
package com.galmevio.shifu.view.activity.impl

import androidx.appcompat.app.AppCompatActivity

class OrderReviewActivity : AppCompatActivity()
