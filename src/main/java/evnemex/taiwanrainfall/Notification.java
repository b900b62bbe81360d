/*
 * Shows stored notification records in a list and the full text of one record in a detail view.
 * onCreate wires the toolbar, ad banner and buttons, then initListView fills the list from the
 * cursor returned by DBProcess_HRain and shows the first record. The same cursor stays in the cur
 * field: onItemClick moves it to the tapped row to rebuild the detail text, and onDestroy closes
 * it. The detail text strips a fixed prefix from the time column through strReplaceMsgId and
 * labels the message code, title and content.
 */
package evnemex.taiwanrainfall;

import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Notification extends AppCompatActivity
implements AdapterView.OnItemClickListener
{
    ListView lvHRain;
    Spinner spHRainList;
    TextView tvDetail;
    ImageButton ibHome,ibDownload;

    /**
     * Column order matters: the first two names are bound by position to TvTime and TvTitle in
     * each row, and indices 0, 1 and 2 are read as message code, title and content when the detail
     * text is built.
     */
    static final String[] FROM={
            "time",
            "title"
            , "detail"
    };
    static final String TAG_COLUMN_TIME="time";
    static final String TAG_COLUMN_TITLE="title";
    static final String TAG_COLUMN_DETAIL="detail";

    /**
     * Backs the list adapter and is reused by onItemClick, so it must stay open until onDestroy.
     */
    Cursor cur;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        ibHome=(ImageButton)findViewById(R.id.IbHome);
        ibDownload=(ImageButton)findViewById(R.id.IbDownload);
        tvDetail=(TextView)findViewById(R.id.TvDetail);
        lvHRain=(ListView)findViewById(R.id.LvHRain);

        ibHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initListView();

        lvHRain.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent,View v
            ,int position,long id)
    {
        // The adapter is built over this same cursor, so the list position equals the cursor row.
        cur.moveToPosition(position);
        String strReplace=strReplaceMsgId( cur.getString( cur.getColumnIndex( FROM[0]  ) ) );
        tvDetail.setText("訊息代碼:" + strReplace + "\n標題：" + cur.getString(cur.getColumnIndex(FROM[1]))
                + "\n內容：" + cur.getString(cur.getColumnIndex(FROM[2])));
    }

    public void initListView()
    {
        DBProcess_HRain db=new DBProcess_HRain();
        db.classInit(this);
        cur=db.queryData();

        ListAdapter adaptHRain=new SimpleCursorAdapter( this
                ,R.layout.item_hrain
                ,cur
                ,FROM
                ,new int[]{R.id.TvTime,R.id.TvTitle}
                ,0
        );
        lvHRain.setAdapter(adaptHRain);

        // An empty result leaves tvDetail with its layout text; otherwise the first row is shown
        // before any tap.
        if(cur.getCount()>0)
        {
            cur.moveToPosition(0);
            String strReplace=strReplaceMsgId( cur.getString( cur.getColumnIndex( FROM[0]  ) ) );
            tvDetail.setText("訊息代碼:" + strReplace + "\n標題：" + cur.getString(cur.getColumnIndex(FROM[1]))
                    + "\n內容：" + cur.getString(cur.getColumnIndex(FROM[2])));
        }

        db.closeDB();
    }

    @Override
    protected void onDestroy()
    {
        // Closed only here because the adapter and onItemClick read it for the whole life of the
        // activity.
        cur.close();
        super.onDestroy();
    }

    /**
     * strSource must not be null, since String.replace is called on it directly.
     */
    public String strReplaceMsgId(String strSource)
    {
        // Removes every occurrence of the prefix, for example "CWB-Weather_extremely-rain_ABC"
        // becomes "ABC"; text without the prefix is returned unchanged.
        String strReturn = strSource.replace( "CWB-Weather_extremely-rain_", "" );
        return strReturn;
    }

}
