/*
 * Builds six tabs of FilesFragment pages for one document type: All, Images, Audio, Videos,
 * Documents and an MC tab. Each page's fragment gets the adapter's docType and the same localized
 * label its tab shows, so a position picks both its title and its content.
 */
package com.ixdevo.mydocpro.adapters;

import android.content.Context;

import com.ixdevo.mydocpro.R;
import com.ixdevo.mydocpro.fragments.FilesFragment;

public class FilesPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    private Context context;
    private int docType;

    public FilesPagerAdapter(Context context, androidx.fragment.app.FragmentManager fm, int docType) {
        super(fm);
        this.context = context;
        this.docType = docType;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions 0 to 5 map to the tab labels; any other position gets a null title.
        switch (position) {
            case 0:
                return context.getString(R.string.files_All_label);
            case 1:
                return context.getString(R.string.files_Images_label);
            case 2:
                return context.getString(R.string.files_Audio_label);
            case 3:
                return context.getString(R.string.files_Videos_label);
            case 4:
                return context.getString(R.string.files_Documents_label);
            case 5:
                return context.getString(R.string.files_MC_label);
        }
        return null;
    }


    @Override
    public androidx.fragment.app.Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.



        if(position==0){
            // The label passed here is the same string getPageTitle returns for this position, so
            // the fragment receives its own tab's text.
            return FilesFragment.newInstance(docType, context.getString(R.string.files_All_label));
        }else if(position==1){
            return FilesFragment.newInstance(docType, context.getString(R.string.files_Images_label));
        }else if(position==2){
            return FilesFragment.newInstance(docType, context.getString(R.string.files_Audio_label));
        }else if(position==3){
            return FilesFragment.newInstance(docType, context.getString(R.string.files_Videos_label));
        }else if(position==4){
            return FilesFragment.newInstance(docType, context.getString(R.string.files_Documents_label));
        }else if(position==5){
            return FilesFragment.newInstance(docType, context.getString(R.string.files_MC_label));
        }else{
            // Positions outside 0 to 5 fall back to an All page, so getItem never returns null.
            return FilesFragment.newInstance(docType, context.getString(R.string.files_All_label));
        }



    }

    @Override
    public int getCount() {
        // Must stay equal to the number of positions handled in getPageTitle and getItem.
        return 6;
    }
}
