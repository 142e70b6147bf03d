/*
 * Builds the settings screen from the option XML and trims it by app version: the GPS build drops
 * the tab, list and more sections, and other builds drop the GPS list. Two click handlers reset
 * the three fling values to prefConst defaults and open the fling test screen. Clicks on keys in
 * COLOR_PREFERENCES open a color picker seeded with the stored color. colorChanged then writes the
 * pick back to the default shared preferences and shows it as the item's summary.
 */
package ttt.htong.gs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.util.HashMap;
import java.util.Map;

import nn.util.colorpicker.ColorPickerDialogPreference;
import nn.util.custom.htVerType;

import ttt.bestcall.gs.R;
import ttt.htong.gs.pref.prefConst;

public class OptionActivity extends PreferenceActivity 
{
	/**
	 * Maps each color preference key to the fallback color used when no value is stored yet;
	 * initializeMaps fills it in onCreate from the Global.pref values read at that moment.
	 */
	private Map<String,Integer> COLOR_PREFERENCES;
	
	private SharedPreferences mSharedPreferences;
	
	/**
	 * Section references are kept only so onCreate can remove the ones the current version does
	 * not use; findPreference may return null, hence the checks below.
	 */
	private PreferenceCategory mTabCat = null;
	private PreferenceCategory mTabList = null;
	private PreferenceScreen mTabMore = null;
	private PreferenceCategory mGpsOption = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        addPreferencesFromResource(R.xml.option);
        
        // Must run before any tree click, since onPreferenceTreeClick and isColorPreference both
        // read this map.
        initializeMaps();

        
        mTabCat = (PreferenceCategory)findPreference("pf_cat_tab");
        mTabList = (PreferenceCategory)findPreference("pf_cat_list");
        mTabMore= (PreferenceScreen)findPreference("pf_cat_more");
        mGpsOption = (PreferenceCategory)findPreference("pf_gpslist");
        PreferenceScreen scr = getPreferenceScreen();
        if ( scr != null )
        {
        	// GPS version hides the tab/list options, other versions hide the GPS options
        	if ( Global.CrCfg.Version == htVerType.gps )
        	{
        		if ( mTabCat != null )
        			scr.removePreference(mTabCat);
        		if ( mTabList != null )
        			scr.removePreference(mTabList);
        		if ( mTabMore != null )
        			scr.removePreference(mTabMore);
        	}
        	else
        	{
        		if ( mGpsOption != null )
        			scr.removePreference(mGpsOption);
        	}
        }
        Preference flingDefault = findPreference("prefFlingDefault");
        
        if (flingDefault != null) {
			flingDefault.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Overwrites the three fling keys with the prefConst constants and commits
					// synchronously; returning true marks the click as handled.
					SharedPreferences.Editor editor = mSharedPreferences.edit();

					editor.putInt("prefFlingMin",prefConst.FlingMin);
					editor.putInt("prefFlingMax",prefConst.FlingMax);
					editor.putInt("prefFlingVel", prefConst.FlingVelocity);					
					
					editor.commit();					
					return true;
				}
			});
		}

       	Preference flingTest = findPreference("prefTest");
       
        if (flingTest != null) {
			flingTest.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent intent = new Intent(OptionActivity.this, FlignTestActivity.class);
					startActivity(intent);
					return true;
				}
			});
		}        
        
    }  
    
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference)   
    {  
        super.onPreferenceTreeClick(preferenceScreen, preference);  
        String key = preference.getKey();
        if(isColorPreference(key)) {  
        	// The key is known to be in the map here, so its entry supplies the default when the
        	// preference has no stored int yet.
        	ColorPickerDialogPreference cp = new ColorPickerDialogPreference(this, colorChanged, preference,mSharedPreferences.getInt(key, COLOR_PREFERENCES.get(key)));
            cp.show();
        } 
          
        // Always reports the click as not handled, whatever super returned; the picker dialog is
        // shown on top of the screen.
        return false;  
    } 

	ColorPickerDialogPreference.OnPreferenceColorChangedListener colorChanged =
		new ColorPickerDialogPreference.OnPreferenceColorChangedListener() 
    {  
        @Override
        public void colorChanged(Preference preference, int color)  
        {
            mSharedPreferences.edit().putInt(preference.getKey(), color).commit();
            // The summary shows the ARGB value in hex after a label, so opaque red (-65536) reads
            // FFFF0000.
            OptionActivity.this.findPreference(preference.getKey()).setSummary("색: " + String.format("%X", color) );
        }  
    };  
	
	private boolean isColorPreference(String key) 
	{  
		return COLOR_PREFERENCES.containsKey(key);  
	}  
	private void initializeMaps() 
	{  
		COLOR_PREFERENCES = new HashMap<String,Integer>() 
		{{  
			put("pf_tabtext", Global.pref.tabTextColor);
			put("pf_listtext", Global.pref.listTextColor);
			put("pf_timetext", Global.pref.timeTextColor);
			put("pf_pack", Global.pref.packColor);
			put("pf_cardcolor", Global.pref.cardColor);
			put("pf_tocashcolor", Global.pref.toCashColor);
			put("pf_tocardcolor", Global.pref.toCardColor);
		}};          
	}
}
