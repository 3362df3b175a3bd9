// Shell: filled by the issue on sign-in
package ru.ag.a24htv;

import androidx.appcompat.app.AppCompatActivity;

public class ProfileActivity extends AppCompatActivity {
}
