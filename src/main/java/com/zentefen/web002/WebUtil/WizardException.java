/*
 * Checked exception whose only content is the message passed to Exception.
 */
package com.zentefen.web002.WebUtil;

public class WizardException extends Exception {

  public WizardException(String msg) {
    super(msg);
  }//WizardException

}//WizardException
