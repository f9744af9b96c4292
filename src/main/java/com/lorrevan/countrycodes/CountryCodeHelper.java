package com.lorrevan.countrycodes;

import hu.lorrevan.common.map.Country;

import javax.annotation.Nullable;

/**
 * Single-instance enum with no state; every lookup goes through Country.
 */
public enum CountryCodeHelper {
   
   INSTANCE;

   private static final String I18N_PREFIX = "country.";

   //--- to I18N
   /**
    * Given a country Code present in the application as input gets back the I18N key for the country
    */
   @Nullable
   public String ISOToI18(@Nullable final String isoCode) {
      // Null input, or a length other than 2 or 3, gives null. The length alone picks the alpha-2
      // or alpha-3 lookup.
      String resultIsoCode = null;
      if (isoCode != null) {
         if (isoCode.length() == 2) {
            // The result is always the "country." prefix followed by the country's resource key.
            resultIsoCode = I18N_PREFIX + Country.byIsoAlpha2(isoCode).getResKey();
         } else if (isoCode.length() == 3) {
            resultIsoCode = I18N_PREFIX + Country.byIsoAlpha3(isoCode).getResKey();
         }
      }
      return resultIsoCode;
   }

   //--- to I18N
   /**
    * Given an ISO alpha-2 country code present in the application as input gets back the
    * I18N key for the country
    */
   @Nullable
   public String ISOAlpha2ToI18(@Nullable final String isoCode) {
      if (isoCode == null) {
         return null;
      }
      // Only exactly two characters reach the alpha-2 lookup; any other length gives null instead
      // of a lookup.
      if (isoCode.length() != 2) {
         return null;
      }
      return I18N_PREFIX + Country.byIsoAlpha2(isoCode).getResKey();
   }

   //--- to I18N
   /**
    * Given an ISO alpha-3 country code present in the application as input gets back the
    * I18N key for the country
    */
   @Nullable
   public String ISOAlpha3ToI18(@Nullable final String isoCode) {
      if (isoCode == null) {
         return null;
      }
      // Only exactly three characters reach the alpha-3 lookup; any other length gives null.
      if (isoCode.length() != 3) {
         return null;
      }
      return I18N_PREFIX + Country.byIsoAlpha3(isoCode).getResKey();
   }

   //---- I18N to ISO ALPHA 2 code
   /**
    * Given an I18N key gets back the ISO Alpha 2 code of the country
    */
   @Nullable
   public String I18ToISOAlpha2(@Nullable final String i18LabelKey) {
      String result = null;
      if (i18LabelKey != null) {
         // Keys without the "country." prefix give null. The prefix is stripped before the lookup
         // by resource key.
         if (i18LabelKey.startsWith(I18N_PREFIX)) {
            final Country country = Country.byResKey(i18LabelKey.substring(I18N_PREFIX.length()));
            result = country.getIsoAlpha2();
         }
      }
      return result;
   }

   //---- I18N to ISO ALPHA 3 code
   /**
    * Given an I18N key gets back the ISO Alpha 3 code of the country
    */
   @Nullable
   public String I18ToISOAlpha3(@Nullable final String i18LabelKey) {
      String result = null;
      if (i18LabelKey != null) {
         if (i18LabelKey.startsWith(I18N_PREFIX)) {
            final Country country = Country.byResKey(i18LabelKey.substring(I18N_PREFIX.length()));
            result = country.getIsoAlpha3();
         }
      }
      return result;
   }

   //--- from Alpha 2 to Alpha 3
   /**
    * Given an ISO Alpha 2 code, it gets back the ISO Alpha 3 code
    */
   @Nullable
   public String ISOAlpha2ToISOAlpha3(@Nullable final String isoAlpha2Code) {
      // There is no null or length check here, unlike the I18N methods; the input goes straight to
      // the Country lookup.
      return Country.byIsoAlpha2(isoAlpha2Code).getIsoAlpha3();
   }

   //--- from Alpha 3 to Alpha 2
   /**
    * Given an ISO Alpha 3 code, it gets back the ISO Alpha 2 code
    */
   @Nullable
   public String ISOAlpha3ToISOAlpha2(@Nullable final String isoAlpha3Code) {
      return Country.byIsoAlpha3(isoAlpha3Code).getIsoAlpha2();
   }

}
