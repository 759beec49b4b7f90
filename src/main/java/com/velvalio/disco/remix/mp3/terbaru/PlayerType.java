/*
 * One constant, STREAM, names the playback kind.
 */
package com.velvalio.disco.remix.mp3.terbaru;

/**
 * How the player gets its audio. Streaming is the only kind the app offers.
 */
public enum PlayerType {
	STREAM
}
