// Shell: filled by the issue on main screen
package ru.ag.a24htv;

import androidx.appcompat.app.AppCompatActivity;

public class MenuProfileActivity extends AppCompatActivity {
}
