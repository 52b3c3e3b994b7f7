/*
 * Answers SqlFormat.visit with the list of dialog Setting constants that a database format uses.
 * SqlConnectionDialog uses that list both to show or hide its field controls and to choose which
 * of them to save. Each getRaw method forwards to a named getter, and all getters return one of
 * two fixed lists; only getRawName yields the service list.
 */
package t3.veltavio.connection;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.veltavio.ValueProvider;

class FormatFieldsVisitor implements ValueProvider
  {
  /**
   * Host, username, password and database; unmodifiable, so callers can test membership but not
   * change it.
   */
  private final List standardFields
                     = Collections.unmodifiableList(
                       Arrays.asList(SqlConnectionDialog.hostField, SqlConnectionDialog.usernameField, SqlConnectionDialog.passwordField, SqlConnectionDialog.databaseField));
  /**
   * Holds schemaUserField instead of databaseField; both edit the same database property, so only
   * one of them is shown and saved at a time.
   */
  private final List serviceFields
                     = Collections.unmodifiableList(
                       Arrays.asList(SqlConnectionDialog.hostField, SqlConnectionDialog.schemaUserField, SqlConnectionDialog.roleField, SqlConnectionDialog.passwordField, SqlConnectionDialog.serviceNameField));

  FormatFieldsVisitor()
    {
    }

  @Override
  public Object getRawSource()
    {
    return getDb2Fields();
    }

  @Override
  public Object getRawValue()
    {
    return getDefaultFields();
    }

  @Override
  public Object getRawId()
    {
    return getSybaseFields();
    }

  @Override
  public Object getRawType()
    {
    return getPostgresFields();
    }

  @Override
  public Object getRawName()
    {
    return getServiceFields();
    }

  @Override
  public Object getRawKey()
    {
    return getMysqlFields();
    }

  public List getDefaultFields()
    {
    return standardFields;
    }

  public List getMysqlFields()
    {
    return standardFields;
    }

  public List getServiceFields()
    {
    return serviceFields;
    }

  public List getPostgresFields()
    {
    return standardFields;
    }

  public List getSybaseFields()
    {
    return standardFields;
    }

  public List getDb2Fields()
    {
    return standardFields;
    }
  }
