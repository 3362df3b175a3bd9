// Shell: filled by the issue on catalogue
package ru.ag.a24htv;

import androidx.appcompat.app.AppCompatActivity;

public class ProgramActivity extends AppCompatActivity {
}
