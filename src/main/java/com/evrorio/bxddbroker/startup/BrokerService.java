/*
 * An IntentService that copies bundled asset files into local storage on its worker thread.
 * onCreate loads config/version.json into an AssetsVersionBean, then onHandleIntent dispatches on
 * the "type" extra, and only TYPE_LOAD_RESOURCE_FOR_INIT does any work. loadAssetsFiles walks a
 * fixed list of asset folders and passes each file to loadFile, which copies it when the target is
 * missing or the bean says it needs an update. The version is recorded only after a successful
 * save.
 */
package com.evrorio.bxddbroker.startup;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.evrorio.bxddbroker.bean.AssetsVersionBean;
import com.evrorio.bxddbroker.utils.fileutils.FileHelper;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BrokerService extends IntentService {

	public static final String ACTION_NAME = "com.evrorio.broker.service.INIT";

	public static final String TYPE = "type";

	public static final int TYPE_LOAD_RESOURCE_FOR_INIT = 10000;


	private Gson mGson;
	private FileHelper mFileHelper;
	private AssetManager mAssetManager;
	private AssetsVersionBean mAssetsVersionBean;

	public static final String FILE_DIRECTORY = "data/";

	public BrokerService() {
		this("BrokerService");
	}

	private List<String> mAvailableDir;

	public BrokerService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// An intent that is null or lacks the type extra is ignored.
		if(intent == null || !intent.hasExtra(TYPE)){
			return;
		}

		int type = intent.getIntExtra(TYPE, 0);

		switch (type) {
		case TYPE_LOAD_RESOURCE_FOR_INIT:
			loadAssetsFiles();
			break;

		default:
			break;
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		mGson = new Gson();

		String result = FileHelper.readAssertsFile(this, "config/version.json");
		mAssetsVersionBean = mGson.fromJson(result,AssetsVersionBean.class);
		// Gson yields null for null or empty text, so a fresh bean stands in and later needUpdate
		// and saveVersion calls always have an object.
		if(mAssetsVersionBean == null){mAssetsVersionBean = new AssetsVersionBean();}

		mFileHelper = new FileHelper();
		mAssetManager = getAssets();

		// Folders that loadAssetsDirectory may enter, where "" is the asset root. Nested paths
		// such as "planbook/img" are not listed, so recursion from the root reaches only these
		// top-level folders.
		mAvailableDir = new ArrayList<String>();
		mAvailableDir.add("");
		mAvailableDir.add("acquisition");
		mAvailableDir.add("cities");
		mAvailableDir.add("companies");
		mAvailableDir.add("companyIcons");
		mAvailableDir.add("planbook");
		mAvailableDir.add("policyDetail");
		mAvailableDir.add("policyAnalyze");
		// 险企列表图片
		mAvailableDir.add("productCompanyList");


	}

	private void loadAssetsFiles(){
		// Nested folders are listed on their own because this loop does not recurse. Listing
		// "planbook" returns "img" too, which loadFile skips because it cannot be opened as a
		// file.
		List<String> dictoryList = new ArrayList<>();
		dictoryList.add("acquisition");
		dictoryList.add("cities");
		dictoryList.add("companies");
		dictoryList.add("companyIcons");
		dictoryList.add("planbook");
		dictoryList.add("planbook/img");
		dictoryList.add("planbook/img/A");
		dictoryList.add("policyDetail");
		dictoryList.add("policyAnalyze");
		dictoryList.add("productCompanyList");
		for(String dictory : dictoryList){
			try {
				// list returns names relative to the folder, e.g. "a.json" in "cities" becomes
				// "cities/a.json".
				String[] fileArr = mAssetManager.list(dictory);
				for(String file : fileArr){
					String path;
					if(dictory.endsWith("/")){
						path = dictory + file;
					} else {
						path = dictory + "/" + file;
					}
					loadFile(path);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	private void loadFile(String filename) throws IOException{
		if(!isFile(filename)){
			return;
		}
		// The local target is derived by FileHelper from "data/" plus the asset path.
		String path = FileHelper.getFileName(FILE_DIRECTORY + filename);
		// If the save fails, no version is recorded, so the file is copied again on a later run.
		if(!new File(path).exists() || mAssetsVersionBean.needUpdate(path)){
			InputStream inputStream = mAssetManager.open(filename);
			boolean isCompeleted = mFileHelper.saveFile(inputStream, path);
			if(isCompeleted){
				mAssetsVersionBean.saveVersion(path);
			}
		}

	}

	/**
	 * An asset folder cannot be opened as a stream, so this returns false for folders. A file's
	 * stream is closed at once.
	 */
	private boolean isFile(String path){
		try {
			mAssetManager.open(path).close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Recursive variant that copies every file under a permitted folder, using the same
	 * missing-or-outdated test as loadFile.
	 */
	private void loadAssetsDirectory(String dir){
		if(!mAvailableDir.contains(dir)){
			return;
		}
		try {
			String[] fileList = mAssetManager.list(dir);
			for(String file : fileList){
				String target;
				if(TextUtils.isEmpty(dir)){
					target = file;
				} else {
					target = dir + "/" + file;
				}
				if(!isFile(target)){
					loadAssetsDirectory(target);
				} else { 
					String path = FileHelper.getFileName(FILE_DIRECTORY + target);
					if(!new File(path).exists() || mAssetsVersionBean.needUpdate(path)){
						InputStream inputStream = mAssetManager.open(target);
						boolean isCompeleted = mFileHelper.saveFile(inputStream, path);
						if(isCompeleted){
							mAssetsVersionBean.saveVersion(path);
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


}
