package com.belretro.im.imapp.emoji;

/**
 * One emoji of an emoji panel, as handed to OnEmojiClickListener. The app ships no emoji set, so
 * nothing makes one yet.
 */
public class Emojicon {
}
