package com.cyvovia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/** Menu of the card screens: each button opens one of them. */
public final class MenuImages extends Activity implements View.OnClickListener {
    public static final int[] buttons = {
            R.id.butImage01, R.id.butImage02, R.id.butImage03, R.id.butImage04,
            R.id.butImage05, R.id.butImage06, R.id.butImage07, R.id.butImage08,
            R.id.butImage09, R.id.butImage10, R.id.butImage11, R.id.butImage12,
            R.id.butImage13, R.id.butImage14, R.id.butImage15, R.id.butImage16,
            R.id.butImage17, R.id.butImage18, R.id.butImage19, R.id.butImage20,
            R.id.butImage22, R.id.butImage23, R.id.butImage24
    };
    public static final Class<?>[] screens = {
            Image01.class, Image02.class, Image03.class, Image04.class, Image05.class,
            Image06.class, Image07.class, Image08.class, Image09.class, Image10.class,
            Image11.class, Image12.class, Image13.class, Image14.class, Image15.class,
            Image16.class, Image17.class, Image18.class, Image19.class, Image20.class,
            Image22.class, Image23.class, Image24.class
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_images);
        for (int button : buttons) {
            findViewById(button).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < buttons.length; i++) {
            if (v.getId() == buttons[i]) {
                startActivity(new Intent(this, screens[i]));
            }
        }
    }
}
