package com.bridaro.duplicatefilecleaner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    private static final int REQUEST_FOLDER = 1;
    private static final int REQUEST_DUPLICATES = 2;

    TextView tv_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tv_result = findViewById(R.id.tv_result);

        Button b_choose = findViewById(R.id.b_choose);
        b_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_FOLDER);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_FOLDER) {
            Intent intent = new Intent(this, DuplicatesActivity.class);
            intent.putExtra("path", data.getData().toString());
            startActivityForResult(intent, REQUEST_DUPLICATES);
        } else if (requestCode == REQUEST_DUPLICATES) {
            tv_result.setText(getString(R.string.text_result, data.getStringExtra("count"), data.getStringExtra("size")));
        }
    }
}
