package com.htc.contacts.ui.widget;

public class KindSectionView {
}
