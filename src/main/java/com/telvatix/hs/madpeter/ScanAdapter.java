/*
 * Grid adapter that shows a thumbnail for each path in filePath and marks the ones present in
 * picList as selected. The select methods change picList and redraw, while delFile and setFilePath
 * change the displayed list. getView recycles rows through ScanHolder, sizes them from the screen
 * height, and loads images with Glide.
 */
package com.telvatix.hs.madpeter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telvatix.hs.R;
import com.telvatix.hs.utils.ScreenDesUtil;

import java.util.ArrayList;
import java.util.List;

public class ScanAdapter extends BaseAdapter {
	
	private  boolean isSelect=false;
	private  int screenHeight=0,width=0;
	/**
	 * Selected paths, always a subset of the paths the caller added or selected; getView shows the
	 * tick icon for each one.
	 */
	public List<String> picList = new ArrayList<String>();
	private List<String> filePath=new ArrayList<String>();
	// 填充数据的list
	
	private Context mContext;

    public ScanAdapter(Context context,List<String> filePath){ 
    	// The list is kept by reference, so delFile also removes items from the caller's list.
    	this.filePath=filePath;
		this.mContext = context;
		screenHeight=ScreenDesUtil.getH(mContext);
		width=ScreenDesUtil.getW(mContext);
	}

	public void setSelect(boolean isCheck){
		this.isSelect=isCheck;
	}
	
	public  void setAllSelect(){
		// Removing first keeps selected paths unique when everything is selected again.
		picList.removeAll(filePath);
		picList.addAll(filePath);
		this.notifyDataSetChanged();
	}
	
	public void setAllDelete(){
		picList.removeAll(filePath);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Does not redraw; the caller must call notifyDataSetChanged.
	 */
	public void setFilePath(List<String> filePath){
		this.filePath=filePath;
	}
	/**
	 * Toggles a path's selection: a selected path is cleared and an unselected one is added.
	 */
	public void addFile(String path){
		if(picList.contains(path)){
			picList.remove(path);
		}else{
			picList.add(path);
		}
    	this.notifyDataSetChanged();
    }

	public void deleteFile(String path){
		if(picList.contains(path)){
			picList.remove(path);
		}
		this.notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		return filePath==null?0:filePath.size();
	}

	@Override
	public String getItem(int position) {
		return filePath.get(position);
	}

	@Override
	public long getItemId(int position) {
			return 0;

	}
	
	public void delFile(List<String> lists){
		for(int i=0;i<lists.size();i++){
			if(filePath.contains(lists.get(i))){
				
				filePath.remove(lists.get(i));
			}
		}
		this.notifyDataSetChanged();
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScanHolder holder=null;
		if (convertView == null) {
			holder=new ScanHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fileslayout,null);
			holder.bgImage=convertView.findViewById(R.id.imageIv);
			holder.selecticon=convertView.findViewById(R.id.selectIv);
			holder.videoFlagimage=convertView.findViewById(R.id.videoTip);

			// Thumbnail height is about 22.7% of the screen height, and its width fills the cell.
			int widght=(int) (screenHeight*0.22666667f);
			holder.bgImage.getLayoutParams().height=widght;
			holder.bgImage.getLayoutParams().width=ViewGroup.LayoutParams.MATCH_PARENT;
			// Places the square tick icon near the top-right of a cell, with the cell width
			// derived from four columns across the screen.
			ScreenDesUtil.setFLayout((width-width*0.065f*2-screenHeight*0.04f*3)/4-screenHeight*0.04f-screenHeight*0.016f,screenHeight*0.016f,screenHeight*0.04f,screenHeight*0.04f,holder.selecticon);
			convertView.setTag(holder);
		}else{
			holder=(ScanHolder) convertView.getTag();
		}

		String filePathLocal = filePath.get(position);
		Glide.with(mContext).load(filePathLocal).into(holder.bgImage);
		holder.videoFlagimage.setVisibility(View.GONE);


		// For a ".avi" path the cover is the same path ending in ".jpg", so "/d/a.avi" loads
		// "/d/a.jpg" and replaces the first Glide request.
		if (filePathLocal.endsWith(".mp4")||filePathLocal.endsWith(".avi")) {
			// 视频显示标记，.avi 用同名 .jpg 作封面
			holder.videoFlagimage.setVisibility(View.VISIBLE);
			String cover = filePathLocal.replace(".avi", ".jpg");
			Glide.with(mContext).load(cover).into(holder.bgImage);
		}


		if(picList.contains(filePathLocal)){
			holder.selecticon.setVisibility(View.VISIBLE);
		}else{
			holder.selecticon.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void clear(){
		if(picList!=null){
			picList.clear();
		}
		this.notifyDataSetChanged();
	}

    public static class ScanHolder {
		public ImageView bgImage,selecticon,videoFlagimage;

	}
	
}
