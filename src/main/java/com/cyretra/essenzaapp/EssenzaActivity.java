/*
 * Abstract AppCompat base activity that gives subclasses the running Application object cast to
 * EssenzaApplication.
 */
package com.cyretra.essenzaapp;

import android.support.v7.app.AppCompatActivity;

public abstract class EssenzaActivity extends AppCompatActivity {

    /* Constructors and Upkeep */
    public EssenzaActivity() {

    }

    public EssenzaApplication getEssenzaApplication(){
        return (EssenzaApplication)this.getApplication();
    }
}
