/*
 * Holds twelve public boolean flags that start false; each with method sets one flag to true and
 * returns the same object so calls chain, for example new
 * InfoBarOptions().withOptionOne().withOptionThree() leaves only optionOne and optionThree true.
 * No method sets a flag back to false.
 */
package t3.eldanex.actions;

/**
 * Title: InfoBarOptions<br>
 * Description: Boolean flags set through chained setters
 */

public class InfoBarOptions {

   /**
    * Read directly by callers; once set true a flag stays true on this object.
    */
   public boolean optionOne;
   public boolean optionTwo;
   public boolean optionThree;
   public boolean optionFour;
   public boolean optionFive;
   public boolean optionSix;
   public boolean optionSeven;
   public boolean optionEight;
   public boolean optionNine;
   public boolean optionTen;
   public boolean optionEleven;
   public boolean optionTwelve;

   public InfoBarOptions withOptionOne() {
      optionOne = true;
      return (this);
      }

   public InfoBarOptions withOptionTwo() {
      optionTwo = true;
      return (this);
      }

   public InfoBarOptions withOptionThree() {
      optionThree = true;
      return (this);
      }

   public InfoBarOptions withOptionFour() {
      optionFour = true;
      return (this);
      }

   public InfoBarOptions withOptionFive() {
      optionFive = true;
      return (this);
      }

   public InfoBarOptions withOptionSix() {
      optionSix = true;
      return (this);
      }

   public InfoBarOptions withOptionSeven() {
      optionSeven = true;
      return (this);
      }

   public InfoBarOptions withOptionEight() {
      optionEight = true;
      return (this);
      }

   public InfoBarOptions withOptionNine() {
      optionNine = true;
      return (this);
      }

   public InfoBarOptions withOptionTen() {
      optionTen = true;
      return (this);
      }

   public InfoBarOptions withOptionEleven() {
      optionEleven = true;
      return (this);
      }

   public InfoBarOptions withOptionTwelve() {
      optionTwelve = true;
      return (this);
      }

   /**
    * The default set: no flag on.
    */
   public InfoBarOptions withDefaults() {
      // Returns the object unchanged, so calling it after other with methods keeps their flags
      // set.
      return (this);
      }

   }
