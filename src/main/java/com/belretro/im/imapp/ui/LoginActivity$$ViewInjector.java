/*
 * Binds the login screen's views onto a LoginActivity. inject finds the username field, password
 * field and login button by resource id in source, casts each one and stores it in the target's
 * public field. reset clears those fields.
 */
package com.belretro.im.imapp.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.belretro.im.imapp.R;

public class LoginActivity$$ViewInjector<T extends LoginActivity>
  implements ButterKnife.Injector<T>
{
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source)
  {
    target.mNameView = ((EditText)finder.castView((View)finder.findRequiredView(source, R.id.username, "field 'mNameView'"), R.id.username, "field 'mNameView'"));
    target.mPasswordView = ((EditText)finder.castView((View)finder.findRequiredView(source, R.id.password, "field 'mPasswordView'"), R.id.password, "field 'mPasswordView'"));
    target.btnLogin = ((Button)finder.castView((View)finder.findRequiredView(source, R.id.btn_login, "field 'btnLogin'"), R.id.btn_login, "field 'btnLogin'"));
  }

  @Override
  public void reset(T target)
  {
    // Clears each reference that inject set, so the activity no longer holds its views.
    target.mNameView = null;
    target.mPasswordView = null;
    target.btnLogin = null;
  }
}
