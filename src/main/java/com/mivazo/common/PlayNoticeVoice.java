/*
 * Plays one notice sound picked by type: the constructor loads it into a two-stream SoundPool,
 * start() plays it once at full volume, stop() pauses that stream, and release() frees the pool.
 */
package com.mivazo.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.mivazo.citymine.R;

import java.util.HashMap;

/**
 * 按类型播放通知提示音
 * */
public class PlayNoticeVoice {

	private SoundPool mSoundPool = null;

	private HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

	// 当前播放声音的id
	private int idStream = 0;

	// 单例
	private static PlayNoticeVoice playNoticeVoice;

	@SuppressLint("UseSparseArrays")
	public PlayNoticeVoice(Context context, int playType) {
		mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		// 加载已配置的文件
		if (playType == 1) {
			// Both types store their sample under key 1, which start() reads. Any other type
			// leaves the map empty, and start() then fails unboxing null.
			map.put(1, mSoundPool.load(context, R.raw.new_order, 1));
		} else if (playType == 2) {
			map.put(1, mSoundPool.load(context, R.raw.notice_voice, 1));
		}
	}

	public static PlayNoticeVoice getInstance(Context context, int playType) {
		// Only the first call's playType takes effect. Later calls get that same instance whatever
		// type they pass.
		if (playNoticeVoice == null) {
			playNoticeVoice = new PlayNoticeVoice(context, playType);
		}
		return playNoticeVoice;
	}

	// 播放此声音
	public void start() {
		idStream = mSoundPool.play(map.get(1), 1, 1, 1, 0, 1);
	}

	// 关闭此声音
	public void stop() {
		// SoundPool.play returns 0 on failure, and idStream is also 0 before any start, so both
		// cases skip the pause.
		if (idStream != 0) {
			mSoundPool.pause(idStream);
		}
	}

	// 释放声音资源
	public void release() {
		mSoundPool.release();
	}
}
