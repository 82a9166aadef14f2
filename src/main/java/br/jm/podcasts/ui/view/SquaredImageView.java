/*
 * Squares an ImageView by measuring it under a single parent constraint for both sides. The XML
 * constructors read that choice from the SquaredImageView styled attributes into mode: 0 reuses
 * the width spec and 1 the height spec.
 */
package br.jm.podcasts.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import br.jm.podcasts.free.R;

/**
 * The SquaredImageView is just what its name suggests it is.
 * It is a view that constrains itself to being a square in respect to its height or width, depending on the mode.
 */
public class SquaredImageView extends ImageView {
  /**
   * Stays 0 when attributes are not read, which happens in the code-only constructor and in the
   * layout editor.
   */
  private int mode;


  public SquaredImageView(Context context) {
    super(context);
    this.mode                                 = 0;
  }


  public SquaredImageView(Context context, AttributeSet attrs) {
    super(context, attrs);

    if (!isInEditMode())
      loadAttributes(context, attrs);
  }


  public SquaredImageView(Context context, AttributeSet attrs, int defStyle){
    super(context, attrs, defStyle);

    if (!isInEditMode())
      loadAttributes(context, attrs);
  }


  private void loadAttributes(Context context, AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SquaredImageView);

    mode                                      = a.getInt(R.styleable.SquaredImageView_mode, 0);

    // A TypedArray has to be recycled once its values have been read.
    a.recycle();
  }


  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
    switch (mode){
      case 0:
        // The width spec also stands in for the height, so a parent asking for exactly 200px wide
        // makes the height exactly 200px too.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        break;
      case 1:
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        break;
    }
  }
}
