/*
 * A screen that edits weiboinfo.od under the app's files directory, a file holding a call number
 * followed by name and password pairs. On creation it reads the file, fills the inputs with the
 * call number and the last pair read, and lists every stored name. The OK button rewrites the
 * whole file from the three inputs and the stored pairs. The name and password inputs and the list
 * are hidden, yet the text in all three inputs is still written back.
 */
package mwcq.lock.facelock;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeiboActivity extends Activity implements View.OnClickListener {

	private TextView mweibotext = null;
	private ListView mweiboList = null;
	private EditText mnameInput = null;
	private EditText mpasswordInput = null;
	private EditText mcallInput = null;
	private Button mBtnOk = null;
	private Button mBtnCancel = null;
	/**
	 * Call number and last name and password read by readWeibo, later used to prefill the inputs.
	 */
	private String mname = null;
	private String mpsaaword = null;
	private String mcall = null;
	private String mweiboinfo = null;
	
	/**
	 * Stored pairs in file order; created in readWeibo and only read afterwards.
	 */
	private List<UserWeiboinfo> mUserWeiboinfoArray = null;
	private TextView mnametext = null;
	private TextView mpasswordtext = null;
	private weiboListAdapter adapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo);
		
		// readWeibo must run before onInit so the prefill values exist, and showMsgListInfo after
		// it, because initMsgList is where the adapter gets created.
		readWeibo();
		onInit();
		
		showMsgListInfo();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_weibo, menu);
		return true;
	}
	private void onInit() {
        mweibotext = (TextView)findViewById(R.id.textView1);
        mweiboList = (ListView)findViewById(R.id.weibolistView);
        mnameInput = (EditText)findViewById(R.id.weibonameedit);
        mpasswordInput = (EditText)findViewById(R.id.weibopasswordedit);
        mcallInput = (EditText)findViewById(R.id.telephonecalledit);
        if(mcall!=null)
        	mcallInput.setText(mcall);
        if(mname!=null)
        	mnameInput.setText(mname);
        if(mpsaaword!=null)
        	mpasswordInput.setText(mpsaaword);
        
        mnametext = (TextView)findViewById(R.id.textView2);
        mpasswordtext = (TextView)findViewById(R.id.textView3);
        // Hiding these leaves only the call number field editable, but saveWeiboandCallNumber
        // still reads the hidden inputs' prefilled text.
        mnameInput.setVisibility(View.GONE);
        mpasswordInput.setVisibility(View.GONE);
        mweibotext.setVisibility(View.GONE);
        mweiboList.setVisibility(View.GONE);
        mnametext.setVisibility(View.GONE);
        mpasswordtext.setVisibility(View.GONE);
        
        mBtnOk = (Button)findViewById(R.id.okbutton);
        mBtnOk.setOnClickListener(this);
        
        mBtnCancel = (Button)findViewById(R.id.cancelbutton);
        mBtnCancel.setOnClickListener(this);
        
        initMsgList();
	}
	private void readWeibo() {
		if (mUserWeiboinfoArray == null) {
			mUserWeiboinfoArray = new ArrayList<UserWeiboinfo>();
		}
		File picDir = new File(getFilesDir(), "Facelock/");
		if (picDir.exists()==true) {
			String filepart = "weiboinfo.od";
			File PasswordFile = new File(picDir, filepart);
			try {
				FileReader filereader = new FileReader(PasswordFile) ;
				BufferedReader input = new BufferedReader(filereader);
				int number = 0;
				boolean isname = true;
				while(true) {
					String line = input.readLine();
					if (line == null) {
						break;
					}
					if (number == 0) {
						mcall = line;
					}else if (isname) {
						mname = line;
						isname = false;
					}else{
						mpsaaword = line;
						UserWeiboinfo weiboinfo= new UserWeiboinfo();
						weiboinfo.setName(mname);
						weiboinfo.setPassword(mpsaaword);
						mUserWeiboinfoArray.add(weiboinfo) ;
						isname = true;
					}
					number ++;
				}
				 input.close(); 
			}catch(Exception e) {
				// a missing or unreadable file leaves the fields empty
			}
		}
	}
	/**
	 * Builds the text with CRLF endings, which readLine strips on the next read: call number, the
	 * input pair, then each stored pair except those equal to the input pair, so that pair is
	 * never written twice. Returns false only when the write throws IOException.
	 */
	private boolean saveWeiboandCallNumber() {
		mweiboinfo = mcallInput.getEditableText().toString();
		mweiboinfo += "\r\n";
		mweiboinfo += mnameInput.getEditableText().toString();
		mweiboinfo += "\r\n";
		mweiboinfo += mpasswordInput.getEditableText().toString();
		mweiboinfo += "\r\n";
		
		for (int i=0; i <mUserWeiboinfoArray.size(); i++) {
			UserWeiboinfo weiboinfo= mUserWeiboinfoArray.get(i);
			// The inputs' entry is already written above.
			if (weiboinfo.getName().equals(mnameInput.getEditableText().toString())
					&& weiboinfo.getPassword().equals(mpasswordInput.getEditableText().toString())) {
				continue;
			}
			mweiboinfo += weiboinfo.getName();
			mweiboinfo += "\r\n";
			mweiboinfo += weiboinfo.getPassword();
			mweiboinfo += "\r\n";
		}
		
		// The app's own folder: the file holds the weibo passwords.
		File picDir = new File(getFilesDir(), "Facelock/" );
		// Created on first save; until then readWeibo reads nothing.
		if (!picDir.exists()) {  
            picDir.mkdirs();  		    
        }  
		
		String filepart = "weiboinfo.od";
		File file=new File(picDir,filepart);   
        try {    
        	// Opened without append, so the old content is replaced by exactly the text just
        	// built.
        	OutputStream outstream = new FileOutputStream(file);    
        	OutputStreamWriter out = new OutputStreamWriter(outstream);    
        	out.write(mweiboinfo);    
         	out.close();    
       }catch (IOException e) {    
       	e.printStackTrace();    
       	return false;
        }    
        return true;
	}
	@Override
	public void onClick(View v) {
		// Either outcome only shows a toast; the activity stays open after saving.
		if (v == mBtnOk ) {
			if (saveWeiboandCallNumber()) {
				Toast.makeText(getBaseContext(), "报警信息已经保存!", 2).show();
			} else {
				Toast.makeText(getBaseContext(), "报警信息保存失败!", 2).show();
			}
		} else if (v == mBtnCancel) {
			finish();
		}
	}
    private void initMsgList() {
        // The adapter starts with no rows; showMsgListInfo fills it.
        adapter = new weiboListAdapter(this);
        if (adapter != null) {
        	mweiboList.setAdapter(adapter);
        }
        mweiboList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> aParent, View aView, int aIndex, long id)
            {
            }
        });
        
        mweiboList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
        
    }
    
    private void showMsgListInfo() {
    	// Starts at the adapter's current count so only entries not yet shown are appended; on the
    	// first call the count is 0 because mData is still null. The empty url makes getView show
    	// plain text.
    	for (int i = adapter.getCount(); i < mUserWeiboinfoArray.size(); i++) {
    		String url = "";
    		adapter.addItem(mUserWeiboinfoArray.get(i).getName(), url);
    	}
    	
    	adapter.notifyDataSetChanged();
    	// Selecting the row count scrolls the list to its end.
    	mweiboList.setSelection(adapter.getCount());
    }
    
    /**
     * Rows are maps keyed ItemMsg and Itemurl; mData stays null until the first addItem, and
     * getCount treats that as zero rows.
     */
    public class weiboListAdapter extends BaseAdapter {
        public List<Map<String,Object>> mData = null;
        private LayoutInflater mInflater;

        public weiboListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public void addItem(String msg, String Url) {
        	if (mData == null) {
            	mData = new ArrayList<Map<String,Object>>();
            }
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("ItemMsg", msg);
            map.put("Itemurl", Url);
            mData.add(map);
        }
        
        @Override
        public int getCount() {
            return mData != null ? mData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the row map.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates only when no recycled view is offered, caching the TextView in a ViewHolder
            // tag so reused rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.weiboitme, null);
                holder.item_text = (TextView) convertView.findViewById(R.id.ItemText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A non-empty Itemurl wraps the name in anchor markup parsed by Html.fromHtml;
            // otherwise the name is shown as it is.
            if (mData.get(position).get("Itemurl").toString().length()>0) {
            	holder.item_text.setText(Html.fromHtml("<a href=\"http://blog.example/author\">"
                        +mData.get(position).get("ItemMsg").toString()+"</a>"));
            } else {
            	holder.item_text.setText(mData.get(position).get("ItemMsg").toString());
            }
            
            return convertView;
        }

        public final class ViewHolder {
            public TextView item_text;
        }

    }	
}
