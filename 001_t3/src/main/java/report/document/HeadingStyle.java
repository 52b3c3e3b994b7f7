package report.document;

/**
 * The heading levels of a report, from the top level down.
 */
public enum HeadingStyle {
   /**
    * ReportWriter sizes headings by ordinal, so the constants must stay in this order.
    */
   Heading1,
   Heading2,
   Heading3,
   Heading4,
   Heading5,
   Heading6,
   Heading7,
   Heading8,
   Heading9
}
