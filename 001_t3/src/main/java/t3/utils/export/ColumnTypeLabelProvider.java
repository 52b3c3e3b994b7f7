package t3.utils.export;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.veltavio.SqlFormat;
import t3.veltavio.tosql.SqlType;
import t3.utils.TextUtils;
import app.utils.document.DocumentField;

class ColumnTypeLabelProvider extends ColumnLabelProvider
{
  final FieldMappingTable owner;

  ColumnTypeLabelProvider(FieldMappingTable owner)
  {
    this.owner = owner;
  }

  @Override
  public String getText(Object o)
  {
    // The type is shown in the dialect of the selected SQL format, so changing format changes the
    // label.
    return this.owner.mapping.getOrCreateColumnMapping((DocumentField) o).type.toNativeSqlType(this.owner.mapping.getSqlFormat());
  }

  @Override
  public String getToolTipText(Object o)
  {
    String addendum = "";

    // See if the user has selected a SQL format that supports JSON
    // If we're proposing the use of JSON and the user's chosen SQL format does not support it,
    // add some info to let them know what is going on

    DocumentField df = (DocumentField) o;
    // For these formats a JSON mapping is explained as a fallback; every other format gets no
    // addendum.
    switch (this.owner.mapping.getSqlFormat())
    {
      case MSSQL:
      case MYSQL:
      case POSTGRE:
      case ORACLE:
        SqlColumnMapping mapping = this.owner.mapping.getOrCreateColumnMapping(df);
        if (mapping.type == SqlType.JSON)
        {
          // The JSON type's name is taken from MYSQL_5_7, and the fallback text from this format's
          // native name.
          addendum = "\n\nSince you did not select a SQL format that supports "
            + SqlType.JSON.toNativeSqlType(SqlFormat.MYSQL_5_7)
            + ", we need to fallback to " + getText(o) + ".";
        }

      // The listed cases reach the no-op default by fall-through, which adds nothing.
      default:
        // no-op
    }

    return "The field at '" + TextUtils.abbreviate(df.getPath(), 80)
      + "' will be stored in a SQL column with type " + getText(o) + "." + addendum;
  }
}
