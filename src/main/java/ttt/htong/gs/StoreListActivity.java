/*
 * Shows a list of stores taken from the shared global store list and acts on a tapped store
 * according to the MODE extra: card mode offers card document submission by images or by typed
 * text, and lookup mode opens a store info dialog. When the global list is empty, the screen asks
 * the service for it, and the reply comes back through the static doHandle, which forwards it to
 * the live instance held in INST. Image submission decodes each chosen file, scales it, saves it
 * as PNG in app storage, and passes the saved paths with the selected store's id to cardReg. Text
 * submission passes the form fields returned by the input screen. The selected store's id is kept
 * across recreation through saved instance state.
 */
package ttt.htong.gs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import nn.com.storeInf;
import nn.srv.nnStoreList;
import nn.srv.nrData;
import nn.util.custom.GallaryActivity;
import nn.util.logUtil;

import ttt.bestcall.gs.R;
import ttt.htong.gps.MapActivity;

public class StoreListActivity extends Activity {
    /**
     * Lets the static doHandle reach the live screen. It is set in onCreate and cleared only in
     * onDestroy.
     */
    private static StoreListActivity INST = null;
    /**
     * Title line; in lookup mode its layout text is replaced with a hint telling the user to tap a
     * store.
     */
    private TextView mTxtDesc=null;
    private ListView mList=null;

    private StoreListAdaptor mAdpt=null;
    /**
     * The adapter wraps this exact list, so adding entries here and calling notifyDataSetChanged
     * is how new rows appear.
     */
    private ArrayList<storeInf> mData = null;

    /**
     * Set once in onCreate from the MODE extra; none has no case in the click switch, so a tap in
     * that mode only records the selection.
     */
    private stlmode mMode = stlmode.none;
    private enum stlmode
    {
        none,
        card,
        lookup
    }
    /**
     * Request codes that let onActivityResult tell which card screen returned.
     */
    private final int ACT_CARD_IMG = 100;
    private final int ACT_CARD_TEXT = 101;

    /**
     * Set on every tap and read by onActivityResult for the store id; after recreation only its
     * mId is filled in.
     */
    private storeInf mSelectedStore = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);

        INST = this;
        String mode = getIntent().getStringExtra("MODE");
        // the store of a card flow that was open while this screen was made again
        if (savedInstanceState != null && savedInstanceState.getString("STORE") != null) {
            // Only mId is restored, which is the one field onActivityResult reads from the
            // selection.
            mSelectedStore = new storeInf();
            mSelectedStore.mId = savedInstanceState.getString("STORE");
        }

        // Any MODE other than the exact strings card or lookup, including a missing extra, falls
        // to none.
        if ("card".equals(mode))
            mMode = stlmode.card;
        else if ("lookup".equals(mode))
            mMode = stlmode.lookup;
        else
            mMode = stlmode.none;

        mTxtDesc = (TextView)findViewById(R.id.stlist_title);
        mList = (ListView)findViewById(R.id.stlist_list);

        mData = new ArrayList<storeInf>();
        // Entries are copied into a new list rather than sharing the global one; if the global
        // list is null or empty, the service is asked and rows arrive later through handleRequest.
        if(Global.Data.mStoreList!=null && Global.Data.mStoreList.size()>0) {
            for(storeInf s: Global.Data.mStoreList)
                mData.add(s);
        } else {
            Global.Service.sendToService(new nnStoreList());
        }

        mAdpt = new StoreListAdaptor(this, R.layout.storelist_item, mData);
        mList.setAdapter(mAdpt);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mData directly, which matches the rows because the adapter
                // is built on the same list.
                mSelectedStore = mData.get(position);

                if (mSelectedStore != null) {
                    switch (mMode) {
                        case card:
                            doCard(mSelectedStore);
                            break;
                        case lookup: {
                            // Lookup taps open a StoreInfoDlg built from the storeinfo layout for
                            // the tapped store.
                            StoreInfoDlg dlg = new StoreInfoDlg(StoreListActivity.this, R.layout.storeinfo, mSelectedStore);
                            dlg.show();
                        }
                        break;
                    }
                }
            }
        });

        if(mMode == stlmode.lookup)
            mTxtDesc.setText("상점을 터치하면 상세정보를 볼 수 있습니다.");
    }

    @Override
    public void onDestroy()
    {
        // Clearing INST makes doHandle drop later service data instead of reaching a destroyed
        // screen.
        INST = null;
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (mSelectedStore != null)
            outState.putString("STORE", mSelectedStore.mId);
    }

    /**
     * Static entry point for service data; when no screen is alive, the data is dropped.
     */
    static public void doHandle(nrData data)
    {
        if(INST != null)
            INST.handleRequest(data);
    }

    private void handleRequest(nrData data) {
        switch(data.dataType) {
            // store list received from the service
            case 56:
                // Appends every entry of the global list to mData, then notifies the adapter so
                // the list view redraws.
                if(Global.Data.mStoreList != null) {

                    for(storeInf s: Global.Data.mStoreList)
                        mData.add(s);

                    mAdpt.notifyDataSetChanged();
                }
                break;
        }
    }

    /////////////////////////////  CARD
    private void doCard(final storeInf s) {
        // Offers two ways to submit: the positive button opens GallaryActivity under ACT_CARD_IMG,
        // and the neutral button opens CardRegInput under ACT_CARD_TEXT; onActivityResult handles
        // both and takes the store from mSelectedStore rather than from s.
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setTitle(s.mName + " 카드서류 접수").setCancelable(true).setIcon(Global.AppIcon);

        bld.setMessage("접수방법을 선택해 주세요.");
        bld.setPositiveButton("이미지로 접수",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(StoreListActivity.this, GallaryActivity.class);
                startActivityForResult(i, ACT_CARD_IMG);
            }
        });

        bld.setNeutralButton("텍스트로 접수", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(StoreListActivity.this, CardRegInput.class);
                startActivityForResult(i, ACT_CARD_TEXT);
            }
        });

        bld.show();

    }

    private void doLookup(final storeInf s)
    {
        TextView txt=null;

        // Builds a dialog showing the name, the two phone numbers and two underlined address lines
        // that open the map.
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setTitle(s.mName + " 정보").setCancelable(true).setIcon(Global.AppIcon);

        bld.setPositiveButton("확인",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The dialog is created before the address views so their click listeners can capture it
        // and dismiss it.
        final AlertDialog dlg = bld.create();

        LinearLayout lv = new LinearLayout(this);
        lv.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 20, 0, 20);

        txt = new TextView(StoreListActivity.this);
        txt.setTextAppearance(StoreListActivity.this, android.R.style.TextAppearance_Large);
        txt.setText(s.mName);
        lv.addView(txt, layoutParams);

        txt = new TextView(StoreListActivity.this);
        txt.setTextAppearance(StoreListActivity.this, android.R.style.TextAppearance_Large);
        // The phone-number autolink mask turns a recognised number into a tappable link.
        txt.setAutoLinkMask(Linkify.PHONE_NUMBERS);
        txt.setText(s.mHp);

        lv.addView(txt, layoutParams);

        txt = new TextView(StoreListActivity.this);
        txt.setTextAppearance(StoreListActivity.this, android.R.style.TextAppearance_Large);
        txt.setAutoLinkMask(Linkify.PHONE_NUMBERS);
        txt.setText(s.mTel);
        lv.addView(txt, layoutParams);

        txt = new TextView(StoreListActivity.this);

        txt.setTextAppearance(StoreListActivity.this, android.R.style.TextAppearance_Large);

        txt.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        txt.setText(s.mAddr);
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero in either latitude or longitude counts as having no coordinates, so a
                // toast is shown instead of the map.
                if(s.mLat!=0 && s.mLon!=0) {
                    showMap(s);
                } else {
                    Toast.makeText(StoreListActivity.this,"정식주소(좌표) 정보가 없습니다.",Toast.LENGTH_SHORT).show();
                }
                dlg.dismiss();
            }
        });
        lv.addView(txt, layoutParams);

        txt = new TextView(StoreListActivity.this);
        txt.setTextAppearance(StoreListActivity.this, android.R.style.TextAppearance_Large);

        txt.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        txt.setText(s.mGpsAddr1 + " " + s.mGpsAddr2);
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(s.mLat!=0 && s.mLon!=0) {
                    showMap(s);
                } else {
                    Toast.makeText(StoreListActivity.this,"정식주소(좌표) 정보가 없습니다.",Toast.LENGTH_SHORT).show();
                }
                dlg.dismiss();
            }
        });
        lv.addView(txt);

        txt = new TextView(StoreListActivity.this);
        txt.setTextAppearance(StoreListActivity.this, android.R.style.TextAppearance_Medium);
        txt.setText("밑줄 정보를 터치하면 상제정보를 보거나 또는 전화를 걸 수 있습니다.");
        lv.addView(txt, layoutParams);


        // The hand-built vertical layout becomes the dialog body before it is shown.
        dlg.setView(lv);

        dlg.show();
    }

    public void showMap(storeInf s)
    {
        // The address text is the two GPS address parts joined by a single space.
        String addr = s.mGpsAddr1 + " " + s.mGpsAddr2;

        // Global.pref.OtherMap chooses between an external map app through a geo URI and the
        // in-app MapActivity.
        if(Global.pref.OtherMap) {
            String q = "?q=" + addr;
            // %f prints six decimals, so lat 37.5, lon 127.0 and addr "A B" give
            // geo:37.500000,127.000000?q=A B.
            String uri = String.format("geo:%f,%f" + q, s.mLat, s.mLon);
            Uri geoLocation = Uri.parse(uri);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(geoLocation);
            // Without this check, startActivity would throw when no installed app handles geo
            // URIs; here nothing happens instead.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        } else {
            // MapActivity receives the name, coordinates and address, with MODE set to
            // STORELONLAT.
            Intent i = new Intent(this, MapActivity.class);
            i.putExtra("NAME", s.mName);
            i.putExtra("LON",s.mLon);
            i.putExtra("LAT", s.mLat);
            i.putExtra("ADDR",addr);
            i.putExtra("MODE","STORELONLAT");
            startActivity(i);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any exception from decoding, saving or starting registration is caught here and only
        // logged.
        try {
            if(requestCode==ACT_CARD_IMG) {
                // A cancelled picker, or one that returned no intent, leaves without registering.
                if(data==null || resultCode != RESULT_OK)
                    return;

                String paths = data.getStringExtra("data");
                if(paths==null)
                    return;

                ArrayList<String> sendPath = new ArrayList<String>();

                // The data extra holds paths joined by |; the pipe is escaped because split takes
                // a regex, so a.jpg|b.jpg gives two paths.
                String [] split = paths.split("\\|");
                for(String p : split) {
                    File iF = new File(p);
                    // Paths whose files no longer exist are skipped without notice.
                    if(!iF.exists())
                        continue;

                    Bitmap bmp = BitmapFactory.decodeFile(iF.getAbsolutePath());
                    if(bmp!=null) {
                        // Images wider than 900 are scaled to height 1280; for example 1200x1600
                        // becomes 960x1280 and then gets its own saved copy.
                        bmp = resizeBitmap(bmp, 900,1280,false);
                        String savePath = saveBitmap(bmp);
                        if(savePath!=null)
                            sendPath.add(savePath);
                    }
                }

                // Registration runs only when at least one image was saved, using the id of the
                // selected store.
                if(sendPath.size()>0) {
                    cardReg.reg(sendPath, mSelectedStore.mId, new cardReg.cardRegDone() {
                        @Override
                        public void onDone(final boolean result, final String msg) {
                            // The toast is posted through runOnUiThread, so it lands on the UI
                            // thread whichever thread calls onDone.
                            StoreListActivity.this.runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    // Success shows a fixed confirmation; failure shows the
                                    // message from cardReg, and a null or empty message shows
                                    // nothing.
                                    String s = (result)? "카드등록 접수되었습니다." : msg;

                                    if(s!=null && s.length()>0)
                                        Toast.makeText(StoreListActivity.this, s, Toast.LENGTH_SHORT).show();

                                }
                            });
                        }
                    });
                }
            }
            else if(requestCode==ACT_CARD_TEXT) {
                if(data==null || resultCode != RESULT_OK)
                    return;

                // Fields come from the input screen's result extras; a missing extra is read as
                // null and passed on as is.
                String bizId = data.getStringExtra("BIZID");
                String name = data.getStringExtra("NAME");
                String ceo = data.getStringExtra("CEO");
                String birthDay = data.getStringExtra("BIRTHDAY");
                String addr = data.getStringExtra("ADDR");
                String bizCat = data.getStringExtra("BIZCAT");
                String bizDetail = data.getStringExtra("BIZDETAIL");
                String tel = data.getStringExtra("TEL");
                String hp = data.getStringExtra("HP");

                // The store id comes first, then the form fields in the order cardReg.reg takes
                // them.
                cardReg.reg(mSelectedStore.mId,
                        bizId,
                        name,
                        ceo,
                        birthDay,
                        addr,
                        bizCat,
                        bizDetail,
                        tel,
                        hp,
                        new cardReg.cardRegDone() {
                            @Override
                            public void onDone(boolean result, String msg) {
                                String s =  (result)? "카드등록 접수되었습니다." : msg;
                                if(s!=null && s.length()>0)
                                    Toast.makeText(StoreListActivity.this, s, Toast.LENGTH_SHORT).show();
                            }
                        }
                );

            }

        } catch (Exception e) {
            Log.e("", "", e);
            logUtil.w(e);
        }
    }

    /**
     * The width argument is only a threshold for deciding whether to scale; when scaling happens
     * the output height is always height and the width follows the aspect ratio; passing true for
     * ignoreComapre scales every image, small ones included.
     */
    public Bitmap resizeBitmap(Bitmap bitmap, int width, int height, boolean ignoreComapre) {
        Bitmap answer = bitmap;
        int outHeight = height;
        boolean isScale = true;

        int orgHeight = bitmap.getHeight();
        int orgWidth = bitmap.getWidth();

        //인자와 원본이미지를 비교하여 원본이 더 작은면 확장하지 않음
        if (!ignoreComapre) {
            if (orgWidth <= width) {
                isScale = false;
            }
        }

        // The new width is computed in int arithmetic, so it is truncated: 1000x1500 scaled to
        // height 1280 gives 1000*1280/1500 = 853.
        if (isScale) {
            // scale to the target height, keeping the aspect ratio
            Bitmap temp = Bitmap.createScaledBitmap(bitmap, orgWidth * outHeight / orgHeight, outHeight, true);

            // If scaling yields null, the original bitmap is returned unchanged.
            if (temp != null) {
                answer = temp;
            }
        }
        return answer;
    }

    /**
     * Writes the bitmap as PNG into app-private storage, named by the current time to the second
     * and a number that keeps each file apart.
     * The quality argument has no effect for PNG. Returns null on any failure.
     */
    public String saveBitmap(Bitmap bmp)
    {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            String name = format.format(new Date());

            // The file is created in getFilesDir, so it sits in app-private storage.
            String path = File.createTempFile(name, ".png", this.getFilesDir()).getAbsolutePath();

            File fImg = new File(path);

            FileOutputStream fos = new FileOutputStream(fImg);

            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);

            fos.flush();
            fos.close();

            // The path is returned only when the file exists after writing; otherwise the method
            // falls through to null.
            if(fImg.exists()) {
                return fImg.getAbsolutePath();
            }

        } catch (Exception e) {
            Log.e("","",e);
            logUtil.w(e);
        }

        return null;
    }

}
