/*
 * Offers three ways to start a search: a text field with its button or Enter key, a grid of
 * category buttons, and, when mType is 0, a grid of shop image buttons. Each of them calls
 * openSearchResult with a search type (2 for text, 0 for category, 1 for shop) and a word, which
 * is the typed text or the button's index as a string. openSearchResult refuses an empty word. It
 * then chooses the result activity from mType and passes the type and word to it as extras.
 */
package com.miraren.ymj.views.search;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miraren.ymj.R;
import com.miraren.ymj.utils.Tools;
import com.miraren.ymj.widget.MyBaseActivity;

public class SearchActivity extends MyBaseActivity {
    /**
     * mType comes from the launching intent; it decides which result screen opens and whether the
     * shop grid is built.
     */
    private int mType;

    private TextView shopTip;
    private LayoutInflater layoutInflater;
    private GridLayout shopGrid,catGrid;
    private EditText mEditText;
    private ImageButton backBtn;
    private Button searchBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initData() {
        mType = getIntent().getIntExtra("type", 0);
    }

    @Override
    protected void initView() {
        layoutInflater = LayoutInflater.from(this);
        initUi();
    }

    private void initUi() {
        shopTip = (TextView)findViewById(R.id.shopTip);

        mEditText = (EditText)findViewById(R.id.search_word);
        mEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-down half of Enter starts a search, so one press opens one result
                // screen; that event is consumed, and every other key returns false and goes on to
                // the EditText.
                boolean flag = false;//默认没处理事件
                if (keyCode == KeyEvent.KEYCODE_ENTER &&
                        keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                    openSearchResult(2, mEditText.getText().toString().trim());
                    flag = true;
                }
                return flag;
            }
        });
        searchBtn = (Button)findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSearchResult(2, mEditText.getText().toString().trim());
            }
        });

        backBtn = (ImageButton)findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        catGrid = (GridLayout)findViewById(R.id.cat_GridLayout);
        // The index is kept as the view's tag because the anonymous listener cannot capture the
        // changing loop variable; the click handler reads it back and sends it as a decimal string
        // with search type 0.
        for (int i=0; i<Tools.getInstance().itemCat.length;i++){
            Button bt = new Button(this);
            bt.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            bt.setText(Tools.getInstance().itemCat[i]);
            // Each category button is a third of the screen width wide, e.g. 360 px on a 1080 px
            // screen.
            bt.setLayoutParams(new LinearLayout.LayoutParams(
                    Tools.getInstance().screenWidth / 3,LinearLayout.LayoutParams.WRAP_CONTENT));
            bt.setTag(i);
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int i = ((Integer)view.getTag()).intValue();
                    openSearchResult(0, String.valueOf(i));
                }
            });
            catGrid.addView(bt);
        }


        // The shop grid is only built for mType 0; for other types the shop heading is hidden, and
        // INVISIBLE keeps its space in the layout.
        if (mType == 0){
            shopGrid = (GridLayout)findViewById(R.id.shop_GridLayout);
            for (int i=0; i<Tools.getInstance().shopName.length;i++){
                ImageButton shopbtn = new ImageButton(this);
                shopbtn.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                shopbtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                shopbtn.setImageResource(Tools.getInstance().shopImage[i]);
                // Shop buttons are a quarter of the screen width wide and a sixth of it tall, e.g.
                // 270 × 180 px on a 1080 px screen.
                shopbtn.setLayoutParams(new LinearLayout.LayoutParams(
                        Tools.getInstance().screenWidth / 4, Tools.getInstance().screenWidth / 6));
                shopGrid.addView(shopbtn);
                // touchListener is a field initialised along with the instance, so it already
                // exists when initUi runs.
                shopbtn.setOnTouchListener(touchListener);
                shopbtn.setTag(i);
                shopbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int i = ((Integer)view.getTag()).intValue();
                        openSearchResult(1, String.valueOf(i));
                    }
                });
            }
        }else{
            shopTip.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * Draws a 5 px primary-colour border while pressed and restores white on release or cancel.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Returning false lets the event go on to the view's own handling, so the click listener
        // still fires after the border flashes.
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                GradientDrawable gd = new GradientDrawable();  //创建drawable
                gd.setShape(GradientDrawable.RECTANGLE);
                gd.setStroke(5,ContextCompat.getColor(SearchActivity.this, R.color.colorPrimary));
                v.setBackgroundDrawable(gd);
            }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                v.setBackgroundColor(ContextCompat.getColor(SearchActivity.this, R.color.white));
            }
            return false;
        }
    };

    private void openSearchResult(int type, String word){
        // The trimmed text must not be empty; category and shop searches pass index strings, which
        // never are.
        if (word.length() >= 1) {
            Intent intent;
            // mType 0 and any value other than 1 or 2 open the post results, while 1 and 2 open
            // the other result screens; PostSearchResultActivity reads the "type" and "word"
            // extras back in initData.
            if (mType == 0) {
                intent = new Intent(SearchActivity.this, PostSearchResultActivity.class);
            } else if (mType == 1) {
                intent = new Intent(SearchActivity.this, DiscountSearchResultActivity.class);
            } else if (mType == 2) {
                intent = new Intent(SearchActivity.this, JiukuaiSearchResultActivity.class);
            } else {
                intent = new Intent(SearchActivity.this, PostSearchResultActivity.class);
            }
            intent.putExtra("type", type);
            intent.putExtra("word", word);
            startActivity(intent);
        }else{
            Tools.getInstance().ShowToast(SearchActivity.this, "忘记输入商品关键词了哦！");
        }
    }

    @Override
    protected String getPageTag() {
        return "搜索";
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
