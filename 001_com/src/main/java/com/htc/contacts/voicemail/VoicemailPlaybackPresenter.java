package com.htc.contacts.voicemail;

public class VoicemailPlaybackPresenter {
}
