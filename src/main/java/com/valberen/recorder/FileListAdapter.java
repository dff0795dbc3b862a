/*
 * Binds a list of FileInfo entries to rows inflated from filelist_adapter, choosing each row's
 * icon and text color by whether the entry is a directory, has a suffix from FILE_SUFFIX, and is
 * marked uploaded. Rows are recycled through a ViewHolder kept as the view's tag. Each row's
 * checkbox writes its state back into the FileInfo it shows, so the list itself carries the
 * selection. The show and delete buttons carry the file path and the FileInfo as tags.
 */
package com.valberen.recorder;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {
	/**
	 * Suffixes, dot included and case-sensitive, that count as supported; isSupportedFile compares
	 * the name from its last dot against this list, so "clip.MP4" does not match.
	 */
	private static ArrayList<String> FILE_SUFFIX = new ArrayList<String>();
	static {
		FILE_SUFFIX.add(".ppt");
		FILE_SUFFIX.add(".pptx");
		FILE_SUFFIX.add(".txt");
		FILE_SUFFIX.add(".xml");
		FILE_SUFFIX.add(".log");
		FILE_SUFFIX.add(".mp4");
        
    }
	private ArrayList<FileInfo> mFileList;
	private LayoutInflater mInflater;

	/**
	 * Keeps a reference to the caller's list, so getCount and getView always read its current
	 * contents.
	 */
	public FileListAdapter(VideoShow context,
			ArrayList<FileInfo> mFileList) {
		this.mFileList = mFileList;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mFileList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A null convertView means there is no row to reuse: inflate one and store its looked-up
		// views in a ViewHolder tag so later reuse skips findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.filelist_adapter, null);
			mViewHolder = new ViewHolder(convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		FileInfo mFileInfo = (FileInfo) getItem(position);
		mViewHolder.fileName.setText(mFileInfo.getFileName());
		mViewHolder.show.setTag(mFileInfo.getFilePath());
		mViewHolder.delete.setTag(mFileInfo);
		// The listener is replaced before setChecked so that restoring the state of a recycled row
		// does not write into the FileInfo that row showed before.
		mViewHolder.box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mFileInfo.setCheck(isChecked);
			}
		});
		mViewHolder.box.setChecked(mFileInfo.isCheck());
		// Directory status wins over suffix; supported files are green with an icon picked by
		// upload state, all other files red.
		if (mFileInfo.isDirectory()) {
			mViewHolder.fileIcon.setImageResource(R.drawable.folder);
			mViewHolder.fileName.setTextColor(Color.GRAY);
		} else {
			if (mFileInfo.isSupportedFile()) {
				if (mFileInfo.isUpload()) {
					mViewHolder.fileIcon.setImageResource(R.drawable.earth_006);
				} else {
					mViewHolder.fileIcon.setImageResource(R.drawable.earth_005);
				}
				mViewHolder.fileName.setTextColor(Color.GREEN);
			} else {
				mViewHolder.fileIcon.setImageResource(R.drawable.tw30_icon_camera);
				mViewHolder.fileName.setTextColor(Color.RED);
			}
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView fileIcon;
		TextView fileName;
		CheckBox box;
		Button show, delete;
		public ViewHolder(View v) {
			fileIcon = (ImageView) v.findViewById(R.id.fileicon);
			fileName = (TextView) v.findViewById(R.id.filename);
			box = (CheckBox) v.findViewById(R.id.uploadBox);
			show = (Button) v.findViewById(R.id.show);
			delete = (Button) v.findViewById(R.id.deleteFile);
		}
	}

	enum FileType {
		FILE, DIRECTORY
	}

	public static class FileInfo {
		private String fileName, filePath;
		private FileType fileType;
		private boolean isCheck = false;
		private boolean isUpload = false;
		private int duration;
		
        public int getDuration() {
            return duration;
        }
        public void setDuration(int duration) {
            this.duration = duration;
        }
        public boolean isCheck() {
            return isCheck;
        }
        public void setCheck(boolean isCheck) {
            this.isCheck = isCheck;
        }
        /**
         * The name is the text after the last slash, or the whole path if there is none:
         * "/sdcard/a.mp4" gives "a.mp4", because lastIndexOf returns -1 and -1 + 1 is 0.
         */
        public FileInfo(String filePath, boolean isDirectory, boolean isUpload) {
			fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
			this.filePath = filePath;
			this.fileType = isDirectory ? FileType.DIRECTORY : FileType.FILE;
			this.isUpload = isUpload;
		}

		public boolean isUpload() {
			return isUpload;
		}

		public void setUpload(boolean isUpload) {
			this.isUpload = isUpload;
		}

		public boolean isDirectory() {
			return fileType == FileType.DIRECTORY;
		}

		/**
		 * True only for a non-directory whose name, taken from its last dot, is in FILE_SUFFIX;
		 * "a.b.pptx" yields ".pptx" and passes, while a name with no dot fails.
		 */
		public boolean isSupportedFile() {
			boolean res = false;
			if(fileName.lastIndexOf(".") >= 0) {
				String fileSuffix = fileName.substring(fileName.lastIndexOf("."));
				if (!isDirectory() && FILE_SUFFIX.contains(fileSuffix)) {
					res = true;
				}
			}
			return res;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public String getFilePath() {
			return filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		@Override
		public String toString() {
			return "FileInfo [fileName=" + fileName + ", filePath=" + filePath + ", fileType=" + fileType + "]";
		}
	}
}
