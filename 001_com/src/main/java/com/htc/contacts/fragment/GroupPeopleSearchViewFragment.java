/*
 * Turns the group member view into a search screen whose action-bar text drives the member query.
 * initTitle builds a search action bar and attaches a FilterTextWatcher. Each edit stores the text
 * in mFilterString, restarts the query and toggles the clear icon when the box goes between empty
 * and non-empty. onActivityCreated enables text filtering, focuses the editor, opens the keyboard
 * after a short delay and hooks listeners that hide the keyboard when the list gains focus or is
 * touched. onDestroyView detaches the watcher and those listeners, and all helpers hold the
 * fragment only through weak references.
 */
package com.htc.contacts.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.widget.title.GenericActionBar;
import com.htc.contactssub.R;

import java.lang.ref.WeakReference;

public class GroupPeopleSearchViewFragment extends GroupPeopleViewFragment{
    protected EditText mInputEditor;
    protected FilterTextWatcher mFilterTextWatcher;
    /**
     * Records the text length before and after each edit to spot empty/non-empty transitions. It
     * holds the fragment weakly and does nothing once the fragment is collected or detached.
     */
    public static class FilterTextWatcher implements TextWatcher{
        int beforeLen = 0;
        int currentLen = 0;
        WeakReference <GroupPeopleSearchViewFragment> fragmentRef;

        public FilterTextWatcher(GroupPeopleSearchViewFragment fragment) {
            fragmentRef = new WeakReference<GroupPeopleSearchViewFragment> (fragment);
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            beforeLen = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            currentLen = s.length();
        }

        @Override
        public void afterTextChanged(Editable s) {
            GroupPeopleSearchViewFragment f = fragmentRef.get();
            if(f == null || !f.isAdded()){
                return;
            }
            // Typing "a" into an empty box gives beforeLen 0 and currentLen 1, which shows the
            // clear icon. Deleting back to "" gives 1 and 0, which hides it. A change such as 2 to
            // 3 characters leaves the icon alone.
            if(beforeLen == 0 && currentLen > 0){
                if(f.actionBar.getActionBarSearch() != null)
                    f.actionBar.getActionBarSearch().setClearIconVisibility(View.VISIBLE);
            }
            if(beforeLen > 0 && currentLen == 0){
                if(f.actionBar.getActionBarSearch() != null)
                    f.actionBar.getActionBarSearch().setClearIconVisibility(View.GONE);
            }

            // The text is saved before querying so that initTitle can put it back into a rebuilt
            // search box.
            f.mFilterString = s.toString();
            f.startQuery((s == null?"":s.toString()));

            // When the box is emptied while the activity is in the foreground, the keyboard is
            // reopened so typing can continue.
            if(f.mIsForegroundActivity && TextUtils.isEmpty(s)){
                f.launchIME();
            }
        }
    }

    /**
     * Created in initTitle and also published to the parent as mActionBar.
     */
    private GenericActionBar actionBar;
    @Override
    public void onActivityCreated(Bundle icicle) {
        super.onActivityCreated(icicle);
        // The search screen never shows the add button.
        setAddButtonVisiablity(false);

        // With the supportVzW2016VoLTEUI feature and a list present, filtering goes on the list;
        // otherwise it goes on the grid, if one exists.
        if(FeatureUtil.supportVzW2016VoLTEUI() && mList != null){
            // set this when the listview has focus
            mList.setTextFilterEnabled(true);
        }
        else{
            if ( mGrid != null ){
                // set this when the listview has focus
                mGrid.setTextFilterEnabled(true);
            }
        }

        if( mInputEditor != null ){
            mInputEditor.requestFocus();

            // After focus is requested, opening the keyboard is posted on a Handler to run 100 ms
            // later instead of at once.
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    launchIME();
                }
            };

            handler.postDelayed(r, 100);
        }
        
        // The grid takes precedence, and the list is used only with the feature flag.
        // onDestroyView applies the same condition, so it clears the same view it set up here.
        if(mGrid != null) {
            mGrid.setOnFocusChangeListener(new ListViewOnFocusChangeListener(this));
            mGrid.setOnTouchListener(new ListViewOnTouchListener(this));
        }else if(FeatureUtil.supportVzW2016VoLTEUI() && mList != null){
            mList.setOnFocusChangeListener(new ListViewOnFocusChangeListener(this));
            mList.setOnTouchListener(new ListViewOnTouchListener(this));
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }  

    /**
     * The title and count are ignored, and the bar becomes a search box whose back button triggers
     * onBackPressed. The watcher is created once and reused. Restoring mFilterString with setText
     * fires the watcher, which reruns the query with the saved text.
     */
    @Override
    public void initTitle(String title, int count){
        actionBar = new GenericActionBar(
                getActivity(),
                getActivity().getActionBar(),
                3);
        actionBar.getCustomContainer().setBackUpOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // set hint text
        mInputEditor = actionBar.getActionBarSearch().getAutoCompleteTextView();
        if(mInputEditor != null){
            mInputEditor.setHint(R.string.searchPeopleHint);
        }

        if(mFilterTextWatcher == null){
            mFilterTextWatcher = new FilterTextWatcher(this);
        }

        // add the text watcher
        if(mInputEditor != null){
            mInputEditor.addTextChangedListener(mFilterTextWatcher);
        }

        if(!TextUtils.isEmpty(mFilterString) && mInputEditor != null){
            mInputEditor.setText(mFilterString);
        }

        mActionBar = actionBar;
    }

    @Override
    protected void setGroupInfo(){
        // Reads the same key strings as GroupLayerCarouselFragment's extras, with defaults of 0,
        // null and 0. Without an intent, the fields are left unchanged.
        Intent intent = getIntent();
        if (intent != null) {
            mGroupId = intent.getLongExtra("GROUP_ID", 0);
            mGroupName = intent.getStringExtra("GROUP_NAME");
            mGroupIsReadOnly = intent.getIntExtra("group_is_read_only", 0);
        }
    }

    @Override
    public void onDestroyView() {
        // Teardown mirrors the setup done in initTitle and onActivityCreated, so the old editor
        // and list no longer point back at this fragment.
        super.onDestroyView();
        // unregister the text watcher
        if(mInputEditor != null && mFilterTextWatcher != null){
            mInputEditor.removeTextChangedListener(mFilterTextWatcher);
        }

        if(mGrid != null ) {
            mGrid.setOnFocusChangeListener(null);
            mGrid.setOnTouchListener(null);
        }else if(FeatureUtil.supportVzW2016VoLTEUI() && mList != null) {
            mList.setOnFocusChangeListener(null);
            mList.setOnTouchListener(null);
        }
    }

    @Override
    protected boolean enableContextMenu() {
        return true;
    }

    /**
     * Adds no options menu items, and any item selected is reported as handled.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    protected boolean enableSearchButton() {
        return false;
    }


    /**
     * Focus is requested first because showSoftInput is aimed at the editor. mInputManager comes
     * from the parent class.
     */
    protected void launchIME(){
        if( mInputEditor != null ){
            mInputEditor.requestFocus();
            mInputManager.showSoftInput( mInputEditor, 0, null );
        }
    }

    /**
     * Hides the keyboard when the grid or list gains focus. It acts only while the fragment is
     * added and resumed, has an editor and the view is its own grid or list.
     */
    private static class ListViewOnFocusChangeListener implements View.OnFocusChangeListener {
        WeakReference <GroupPeopleSearchViewFragment> mFragmentRef;

        public ListViewOnFocusChangeListener(GroupPeopleSearchViewFragment f){
            mFragmentRef = new WeakReference<GroupPeopleSearchViewFragment>(f);
        }
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            GroupPeopleSearchViewFragment f = mFragmentRef.get();

            if( (f != null) && f.isAdded() && f.isResumed() && (f.mInputEditor != null) && ( v == f.mGrid||v==f.mList ) ){
                if( hasFocus == true ){
                    f.hideSoftKeyboard();
                }
            }
        }
    }

    private class ListViewOnTouchListener implements View.OnTouchListener{
        WeakReference <GroupPeopleSearchViewFragment> mFragmentRef;

        public ListViewOnTouchListener(GroupPeopleSearchViewFragment f){
            mFragmentRef = new WeakReference<GroupPeopleSearchViewFragment>(f);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            GroupPeopleSearchViewFragment f = mFragmentRef.get();

            if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                if ((f != null) && f.isAdded() && f.isResumed() && (f.mInputEditor != null)
                        && ( v == f.mGrid||v==f.mList )) {

                    f.hideSoftKeyboard();
                }
            }
            return false;
        }
    }

    /**
     * Uses the grid's window token, or the list's when there is no grid. Nothing happens without
     * an activity, an input manager or either view.
     */
    private void hideSoftKeyboard() {
        Activity activity = getActivity();
        if( activity != null ){
            InputMethodManager inputmanager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if( inputmanager != null ){
                if(mGrid != null) {
                    inputmanager.hideSoftInputFromWindow(mGrid.getWindowToken(),0);
                }else if(mList != null){
                    inputmanager.hideSoftInputFromWindow(mList.getWindowToken(),0);
                }
            }
        }
    }
}
