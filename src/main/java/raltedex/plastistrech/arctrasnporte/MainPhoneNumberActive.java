/*
 * Activity that only sets activity_main_phone_number_active as its content and adds no behavior of
 * its own.
 */
package raltedex.plastistrech.arctrasnporte;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MainPhoneNumberActive extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_phone_number_active);
    }
}
