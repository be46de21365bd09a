package com.galmevio.shifu.view.activity.impl;

import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galmevio.shifu.R;

public class MainActivity extends AppCompatActivity {

    /**
     * The basket reminder shown inside the app while it is in the foreground.
     */
    public static void generateBasketPush(Context context) {
        Toast.makeText(context, R.string.food_is_in_the_basket, Toast.LENGTH_LONG).show();
    }
}
