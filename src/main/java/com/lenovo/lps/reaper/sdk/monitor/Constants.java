/*
 * Groups fixed settings for detection, back-off, message and log types, and levels as nested
 * interfaces and enums. Fields declared in an interface are implicitly public, static and final,
 * so other code reads them as constants without creating any object.
 */
package com.lenovo.lps.reaper.sdk.monitor;

public interface Constants
{
	public interface DetectConfig
	{
		public interface DetectParams
		{
			public int[] smartRetryLimits = { 1, 20 };
			public int[] normalRetryLimits = { 1, 20 };
			public int[] retryStep = { 1, 1 };

			public boolean[] smartFlags = { true, true, true };
			public boolean[] normalFlags = { true, true, true };
			public boolean[] defaultFlags = { true, true, true };
		}

		public interface DefaultLevel
		{
			/**
			 * Resolves to the ordinal of LV0 through LevelConfig.defaultLevel, which is 0.
			 */
			public int level = LevelConfig.defaultLevel;
		}
	}

	public interface BackoffConfig
	{
		public static enum ViewType
		{
			View
		};

		/**
		 * The array reference is constant, but its seven elements can still be changed by any
		 * caller. From 270 on, each value is three times the one before: 270, 810, 2430, 7290.
		 */
		public static final long intervals[] =
			{ 5, 60, 120, 270, 810, 2430, 7290 };
	}

	public interface Types
	{
		public static enum MessageType
		{
			Message
		};

		public static enum ConfigType
		{
			Config
		};

		public static enum LogType
		{
			KLog, HLog, BLog
		};
	}

	public interface LevelConfig
	{
		public static enum Level
		{
			LV0, LV1
		};

		public static final int defaultLevel = Level.LV0.ordinal();

		public static final int[] timeouts =
			{ 600, 600 };
	}

	public static enum DetectMode
	{
		Smart, Normal
	};

	public static enum DetectType
	{
		Domain, Http
	};
}
