package com.seltanix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.seltanix.view.CustomToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 修改昵称
 */
public class AlterNickeNameActivity extends AppCompatActivity implements View.OnClickListener{

    private EditText editText;
    private Button button;
    private String editable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_nickname);
        initView();
    }

    private void initView(){
        
        editText = (EditText) findViewById(R.id.alter_nickname_editText);
        button = (Button) findViewById(R.id.alter_nickname_ensure);
        // Both this line and the next read the "name" extra, and the next calls length() on it, so
        // the caller must supply a non-null name.
        editText.setText(getIntent().getStringExtra("name"));
        editText.setSelection(getIntent().getStringExtra("name").length());
        button.setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editable = editText.getText().toString();
                String str = stringFilter(editable.toString());
                // When filtering changed the text, setText fires this listener again. The second
                // pass finds nothing to strip, so it stops after one extra call. For example,
                // typing "Tom_1" becomes "Tom1", with the cursor moved back to the end.
                if(!editable.equals(str)){
                    editText.setText(str);
                    editText.setSelection(str.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Removes every character outside the class below before trimming, so the result holds only
     * letters, digits and those ideographs. Spaces are already gone by the time trim runs.
     */
    public static String stringFilter(String str)throws PatternSyntaxException{
        // 清除掉所有特殊字符
        String regEx="[^a-zA-Z0-9\u4E00-\u9FA5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.callback_background:
                this.finish();
                break;
            case R.id.alter_nickname_ensure:
                Intent intent = new Intent();
                intent.putExtra("name", editText.getText().toString());
                // The length check uses the trimmed text. For example, " a" shows the toast and
                // the activity stays open, while "ab" finishes with RESULT_OK.
                if (editText.getText().toString().trim().length()>=2) {
                    setResult(RESULT_OK, intent);
                    this.finish();
                }else {
                    CustomToast.show(getApplicationContext(), "输入字符不可少于2个字符");
                }
                break;
            default:
                break;
        }
    }
}
