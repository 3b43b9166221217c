package com.brilanex.digibox.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

/**
 * Typed views of the chnage_language_fragement layout. The language screen: one card per language
 * and the card that applies the choice. English and Hindi keep the capital of their ids, which the
 * click listener compares with R.id.English and R.id.Hindi.
 */
public abstract class ChnageLanguageFragementBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout English;

  @NonNull
  public final LinearLayout Hindi;

  @NonNull
  public final ImageView back;

  @NonNull
  public final CardView changeLanguageCard;

  @NonNull
  public final CardView englishCardView;

  @NonNull
  public final ImageView englishImage;

  @NonNull
  public final TextView englishText;

  @NonNull
  public final CardView hindiCardview;

  @NonNull
  public final ImageView hindiImage;

  @NonNull
  public final TextView hindiText;

  /**
   * Views arrive in field-name order; the subclass passes them from its bindings array.
   */
  protected ChnageLanguageFragementBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout English, LinearLayout Hindi, ImageView back,
      CardView changeLanguageCard, CardView englishCardView, ImageView englishImage,
      TextView englishText, CardView hindiCardview, ImageView hindiImage, TextView hindiText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.English = English;
    this.Hindi = Hindi;
    this.back = back;
    this.changeLanguageCard = changeLanguageCard;
    this.englishCardView = englishCardView;
    this.englishImage = englishImage;
    this.englishText = englishText;
    this.hindiCardview = hindiCardview;
    this.hindiImage = hindiImage;
    this.hindiText = hindiText;
  }
}
