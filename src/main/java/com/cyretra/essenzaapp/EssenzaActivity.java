package com.cyretra.essenzaapp;

/**
 * Base activity that exposes the app object with its concrete type.
 */
public abstract class EssenzaActivity extends android.support.v7.app.AppCompatActivity {

    /* Constructors and Upkeep */
    public EssenzaActivity() {

    }

    public EssenzaApplication getEssenzaApplication(){
        // The cast fails unless the manifest names EssenzaApplication as the application class.
        return (EssenzaApplication)this.getApplication();
    }
}
