/*
 * Fills the two fields from the stored selection and checks the city when the user confirms. It
 * then stores the new selection and returns it as extras. The stored string and the extras carry
 * the same two values, district before city in the string.
 */
package com.tormetra.wbrowser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.tormetra.wbrowser.utils.PrefUtils;

/**
 * Chooses the city of the home page's weather, opened from the header's "change city" for
 * request 110. The choice is kept as the selected city ("district,city", or "city" without a
 * district), which loadWeather uses once the cached weather expires, and is returned with
 * RESULT_OK and the extras "city" and "district" ("" when none), for which BrowserController
 * requests the weather at once. Back returns without a choice.
 */
public class ChoiceCityActivity extends Activity {

    private EditText cityInput;
    private EditText districtInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_city);
        cityInput = findViewById(R.id.choice_city_city);
        districtInput = findViewById(R.id.choice_city_district);
        String selected = PrefUtils.getSelectedCity(this);
        // E.g. "Haidian,Beijing" fills district Haidian and city Beijing, and "Beijing" alone
        // fills only the city. "Haidian," splits into a single part because split drops trailing
        // empty strings, so the city stays empty.
        if (selected.contains(",")) {
            String[] parts = selected.split(",");
            districtInput.setText(parts[0]);
            cityInput.setText(parts.length > 1 ? parts[1] : "");
        } else {
            cityInput.setText(selected);
        }
        findViewById(R.id.choice_city_ok).setOnClickListener(v -> choose());
    }

    private void choose() {
        String city = cityInput.getText().toString().trim();
        String district = districtInput.getText().toString().trim();
        // Only the city is required; an empty district only changes the stored format below.
        if (TextUtils.isEmpty(city)) {
            Toast.makeText(this, R.string.choice_city_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The district goes first so that the split in onCreate reads it back as parts[0].
        PrefUtils.setSelectedCity(this, district.isEmpty() ? city : district + "," + city);
        Intent data = new Intent();
        data.putExtra("city", city);
        data.putExtra("district", district);
        setResult(RESULT_OK, data);
        finish();
    }
}
