/*
 * A bare activity whose onCreate only calls the superclass and sets no layout.
 */
package net.obrilin.inspect.Views;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MapsActivity2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
