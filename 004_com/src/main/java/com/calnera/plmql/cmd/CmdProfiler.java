/*
 * Measures wall-clock phases of a command in milliseconds. A global stop watch starts when the
 * profiler is built. Each start(name) call stops the previous child watch and begins a new one, so
 * the children form consecutive phases. stop() closes the last child and the global watch, and
 * toString then prints every child followed by the total on one line.
 */
package com.calnera.plmql.cmd;

import java.util.ArrayList;
import java.util.List;

public class CmdProfiler {

	private static final String TOP_PROFILER_FIRST_PREFIX = "Profiler";
	private static final String TOTAL_ELAPSED = " Total ";
	private static final String ELAPSED_TIME = " Duration ";

	final String name;

	final StopWatch globalStopWatch;
	List<StopWatch> childStopWatchList = new ArrayList<StopWatch>();

	public CmdProfiler(String name) {
		this.name = name;
		this.globalStopWatch = new StopWatch(name);
	}

	/**
	 * A watch that was never stopped keeps stopTime at 0, so it reports 0 ms rather than its
	 * running time.
	 */
	public class StopWatch {
		private String name;
		private long startTime;
		private long stopTime;

		public StopWatch(String name) {
			start(name);
		}

		/**
		 * Copy constructor
		 */
		StopWatch(StopWatch origin) {
			this.name = origin.name;
			this.startTime = origin.startTime;
			this.stopTime = origin.stopTime;
		}

		public void start(String name) {
			this.name = name;
			this.startTime = System.currentTimeMillis();
		}

		public String getName() {
			return name;
		}

		public StopWatch stop() {
			return stop(System.currentTimeMillis());
		}

		/**
		 * Returns this so a call can be chained, as in watch.stop().elapsedTime().
		 */
		public StopWatch stop(long stopTime) {
			this.stopTime = stopTime;
			return this;
		}

		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("StopWatch [");
			sb.append(name);
			sb.append("] ");
			sb.append("elapsed time: ");
			sb.append(elapsedTime());
			sb.append("ms");
			return sb.toString();
		}
		/**
		 * Example: start at 1000 and stop at 1250 gives 250. An unstopped watch gives 0 − 1000,
		 * which is clamped to 0.
		 */
		public final long elapsedTime() {
			return Math.max(stopTime - startTime, 0);
		}
	}

	public String getName() {
		return name;
	}
	public void start(String name) {
		// Stop the last stop watch
		stopLastStopWatch();
		// And start a new one
		StopWatch newStopWatch = new StopWatch(name);
		childStopWatchList.add(newStopWatch);
	}
	StopWatch getLastStopWatch() {
		if (!childStopWatchList.isEmpty()) {
			return childStopWatchList.get(childStopWatchList.size() - 1);
		}
		return null;
	}
	void stopLastStopWatch() {
		StopWatch lastWatch = getLastStopWatch();
		if (lastWatch != null) {
			lastWatch.stop();
		}
	}
	/**
	 * Stays 0 until stop() has set the global watch's stop time.
	 */
	public long elapsedTime() {
		return globalStopWatch.elapsedTime();
	}
	public CmdProfiler stop() {
		stopLastStopWatch();
		globalStopWatch.stop();
		return this;
	}
	public String toString() {
		return buildProfilerString(TOP_PROFILER_FIRST_PREFIX, TOTAL_ELAPSED, "");
	}

	/**
	 * The list is new, but it holds the same StopWatch objects, so stopping one through the copy
	 * changes this profiler.
	 */
	public List<StopWatch> getCopyOfChildStopWatch() {
		return new ArrayList<StopWatch>(childStopWatchList);
	}

	/**
	 * Example for a profiler named cmd with one child: "Profiler [cmd] : |-- [load] 120ms |--
	 * Total [cmd] 300ms ". The parentheses argument is prefixed to every "|--" entry.
	 */
	private String buildProfilerString(String firstLine, String globalLine, String parentheses) {
		StringBuilder sb = new StringBuilder();
		sb.append(firstLine);
		sb.append(" [");
		sb.append(name);
		sb.append("] : ");
		for (StopWatch watch : childStopWatchList) {
			buildStopWatchString(sb, " ", parentheses, watch);
		}
		buildStopWatchString(sb, globalLine, parentheses, globalStopWatch);
		return sb.toString();
	}

	private static void buildStopWatchString(StringBuilder sb, String message, String parentheses, StopWatch watch) {
		sb.append(parentheses);
		sb.append("|--");
		sb.append(message);
		sb.append("[" + watch.getName() + "]");
		sb.append(" ");
		sb.append(watch.elapsedTime());
		sb.append("ms ");
	}

}
