/*
 * Reports database and driver facts for a SolidConnection without running catalog queries. Answers
 * come from three sources. The connection passed to the package-private constructor supplies the
 * URL, user, read-only state, product name and version, and the default isolation. The constants
 * in SolidDv and SolidConst need no connection. Fixed literals cover transaction, result-set and
 * batch support. Every remaining member calls the connection's nosupp and then returns false, zero
 * or null. Nothing is cached here; each connection-backed answer is asked of the connection on
 * every call.
 */
package solid.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * Answers what the connection itself knows: its URL and user, the product and driver names and
 * versions, the default isolation, and how this driver handles transactions, result sets and
 * batches. Everything that would need a catalog query reports IM001.
 */
public class SolidDatabaseMetaData implements DatabaseMetaData {

	/**
	 * This is the only state: the connection that every connection-backed answer and every nosupp
	 * refusal goes through. It is set once in the constructor.
	 */
	private SolidConnection s_connection;

	/**
	 * Only code in solid.jdbc can construct one. The connection is stored as given, without a null
	 * check, so a null would surface only in the methods that touch it.
	 */
	SolidDatabaseMetaData(SolidConnection connection) {
		s_connection = connection;
	}

	/* What the connection knows */
	public Connection getConnection() throws SQLException {
		// Returns the same SolidConnection object on every call, the one given at construction.
		return s_connection;
	}

	public String getURL() throws SQLException {
		// The URL comes back as the connection holds it; no formatting happens here.
		return s_connection.getSolidURL();
	}

	/**
	 * Throws 08003 once the connection is closed.
	 */
	public String getUserName() throws SQLException {
		// This delegates with no check of its own, so any error, closed or not, comes from the
		// connection.
		return s_connection.getSolidUserName();
	}

	public boolean isReadOnly() throws SQLException {
		// Reports the connection's current read-only setting rather than a fixed property of the
		// database.
		return s_connection.isReadOnly();
	}

	public String getDatabaseProductName() throws SQLException {
		return s_connection.getSolidProductName();
	}

	public String getDatabaseProductVersion() throws SQLException {
		// Only a version string is available. getDatabaseMajorVersion and getDatabaseMinorVersion
		// below refuse, so numeric versions cannot be had from this class.
		return s_connection.getSolidProductVersion();
	}

	public String getDriverName() throws SQLException {
		// The driver name and versions come from static constants, so these four answer even after
		// the connection is closed.
		return SolidDv.DRIVER_NAME;
	}

	public String getDriverVersion() throws SQLException {
		return SolidDv.DRIVER_VERSION;
	}

	/**
	 * These two are declared without throws, as the interface has them; the int constants go back
	 * unchanged.
	 */
	public int getDriverMajorVersion() {
		return SolidDv.DRIVER_MAJOR_VERSION;
	}

	public int getDriverMinorVersion() {
		return SolidDv.DRIVER_MINOR_VERSION;
	}

	/**
	 * The server's default level read at connect time, as a java.sql.Connection level.
	 */
	public int getDefaultTransactionIsolation() throws SQLException {
		// Takes two steps: the connection supplies its own level code, then dbIsoLevelToJava turns
		// it into a Connection level. Whatever that mapping returns is passed on unchanged.
		return s_connection.dbIsoLevelToJava(s_connection.getSolidDefaultTransactionIsolation());
	}

	/* Identifier lengths */
	public int getMaxColumnNameLength() throws SQLException {
		// All seven name-length limits return the one shared constant, so changing CLI_ID_LENGTH
		// changes every one of them at once.
		return SolidConst.CLI_ID_LENGTH;
	}

	public int getMaxTableNameLength() throws SQLException {
		return SolidConst.CLI_ID_LENGTH;
	}

	public int getMaxSchemaNameLength() throws SQLException {
		return SolidConst.CLI_ID_LENGTH;
	}

	public int getMaxCatalogNameLength() throws SQLException {
		return SolidConst.CLI_ID_LENGTH;
	}

	public int getMaxCursorNameLength() throws SQLException {
		// Cursor names share the same limit as tables and columns.
		return SolidConst.CLI_ID_LENGTH;
	}

	public int getMaxProcedureNameLength() throws SQLException {
		return SolidConst.CLI_ID_LENGTH;
	}

	public int getMaxUserNameLength() throws SQLException {
		return SolidConst.CLI_ID_LENGTH;
	}

	/* How this driver behaves */
	public boolean supportsTransactions() throws SQLException {
		// These are fixed answers that consult neither the server nor the connection.
		return true;
	}

	/**
	 * The four levels the server maps (0 to 3); TRANSACTION_NONE and anything else are not.
	 */
	public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
		// The argument is a java.sql.Connection constant: READ_UNCOMMITTED 1, READ_COMMITTED 2,
		// REPEATABLE_READ 4, SERIALIZABLE 8. So 8 gives true, while 0 (TRANSACTION_NONE) and 3,
		// which is none of the four, fall to default and give false.
		switch (level) {
		case Connection.TRANSACTION_READ_UNCOMMITTED:
		case Connection.TRANSACTION_READ_COMMITTED:
		case Connection.TRANSACTION_REPEATABLE_READ:
		case Connection.TRANSACTION_SERIALIZABLE:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Only two of the three scroll types pass; TYPE_SCROLL_SENSITIVE and any unknown int give
	 * false.
	 */
	public boolean supportsResultSetType(int type) throws SQLException {
		return type == ResultSet.TYPE_FORWARD_ONLY
				|| type == ResultSet.TYPE_SCROLL_INSENSITIVE;
	}

	/**
	 * Result sets are read-only, so only CONCUR_READ_ONLY goes with the supported types.
	 */
	public boolean supportsResultSetConcurrency(int type, int concurrency)
			throws SQLException {
		// Worked through: (TYPE_FORWARD_ONLY, CONCUR_READ_ONLY) gives true.
		// (TYPE_SCROLL_INSENSITIVE, CONCUR_UPDATABLE) fails the second test, and
		// (TYPE_SCROLL_SENSITIVE, CONCUR_READ_ONLY) fails the first, so both give false.
		return supportsResultSetType(type)
				&& concurrency == ResultSet.CONCUR_READ_ONLY;
	}

	public boolean supportsBatchUpdates() throws SQLException {
		// This is a constant true; this method runs no batch to check it.
		return true;
	}

	public boolean supportsStoredProcedures() throws SQLException {
		// This is a constant true; no procedure is looked up.
		return true;
	}

	/* Result sets are read-only: no change is ever visible or detected. */
	public boolean ownUpdatesAreVisible(int type) throws SQLException { return false; }
	/**
	 * Like ownUpdatesAreVisible above, each of these ignores its type argument, so even an
	 * unsupported type such as TYPE_SCROLL_SENSITIVE gets false rather than a refusal.
	 */
	public boolean ownDeletesAreVisible(int type) throws SQLException { return false; }
	public boolean ownInsertsAreVisible(int type) throws SQLException { return false; }
	public boolean othersUpdatesAreVisible(int type) throws SQLException { return false; }
	public boolean othersDeletesAreVisible(int type) throws SQLException { return false; }
	public boolean othersInsertsAreVisible(int type) throws SQLException { return false; }
	public boolean updatesAreDetected(int type) throws SQLException { return false; }
	public boolean deletesAreDetected(int type) throws SQLException { return false; }
	public boolean insertsAreDetected(int type) throws SQLException { return false; }

	/* Not supported */
	public boolean allProceduresAreCallable() throws SQLException { s_connection.nosupp(); return false; }
	/**
	 * From allProceduresAreCallable down, every member refuses through nosupp. The default after
	 * the call is false for booleans, 0 for ints and null for strings and result sets.
	 */
	public boolean allTablesAreSelectable() throws SQLException { s_connection.nosupp(); return false; }
	/**
	 * None of the four null-ordering questions is answered, so callers learn nothing of where
	 * NULLs sort.
	 */
	public boolean nullsAreSortedHigh() throws SQLException { s_connection.nosupp(); return false; }
	public boolean nullsAreSortedLow() throws SQLException { s_connection.nosupp(); return false; }
	public boolean nullsAreSortedAtStart() throws SQLException { s_connection.nosupp(); return false; }
	public boolean nullsAreSortedAtEnd() throws SQLException { s_connection.nosupp(); return false; }
	public boolean usesLocalFiles() throws SQLException { s_connection.nosupp(); return false; }
	public boolean usesLocalFilePerTable() throws SQLException { s_connection.nosupp(); return false; }
	/**
	 * Identifier case rules, quoted or unquoted, are not reported.
	 */
	public boolean supportsMixedCaseIdentifiers() throws SQLException { s_connection.nosupp(); return false; }
	public boolean storesUpperCaseIdentifiers() throws SQLException { s_connection.nosupp(); return false; }
	public boolean storesLowerCaseIdentifiers() throws SQLException { s_connection.nosupp(); return false; }
	public boolean storesMixedCaseIdentifiers() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { s_connection.nosupp(); return false; }
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { s_connection.nosupp(); return false; }
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { s_connection.nosupp(); return false; }
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { s_connection.nosupp(); return false; }
	/**
	 * The quote string is refused too, so null is what follows the call rather than any quote
	 * character.
	 */
	public String getIdentifierQuoteString() throws SQLException { s_connection.nosupp(); return null; }
	public String getSQLKeywords() throws SQLException { s_connection.nosupp(); return null; }
	public String getNumericFunctions() throws SQLException { s_connection.nosupp(); return null; }
	public String getStringFunctions() throws SQLException { s_connection.nosupp(); return null; }
	public String getSystemFunctions() throws SQLException { s_connection.nosupp(); return null; }
	public String getTimeDateFunctions() throws SQLException { s_connection.nosupp(); return null; }
	/**
	 * The search-string escape is among the refused answers, so LIKE patterns built from metadata
	 * get no escape character from here.
	 */
	public String getSearchStringEscape() throws SQLException { s_connection.nosupp(); return null; }
	public String getExtraNameCharacters() throws SQLException { s_connection.nosupp(); return null; }
	public boolean supportsAlterTableWithAddColumn() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsAlterTableWithDropColumn() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsColumnAliasing() throws SQLException { s_connection.nosupp(); return false; }
	public boolean nullPlusNonNullIsNull() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsConvert() throws SQLException { s_connection.nosupp(); return false; }
	/**
	 * Both convert forms refuse; the from and to type codes are not examined.
	 */
	public boolean supportsConvert(int fromType, int toType) throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsTableCorrelationNames() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsDifferentTableCorrelationNames() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsExpressionsInOrderBy() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsOrderByUnrelated() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsGroupBy() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsGroupByUnrelated() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsGroupByBeyondSelect() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsLikeEscapeClause() throws SQLException { s_connection.nosupp(); return false; }
	/**
	 * supportsMultipleResultSets refuses instead of answering false.
	 */
	public boolean supportsMultipleResultSets() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsMultipleTransactions() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsNonNullableColumns() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsMinimumSQLGrammar() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsCoreSQLGrammar() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsExtendedSQLGrammar() throws SQLException { s_connection.nosupp(); return false; }
	/**
	 * No SQL grammar or ANSI level is reported, not even the minimum grammar.
	 */
	public boolean supportsANSI92EntryLevelSQL() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsANSI92IntermediateSQL() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsANSI92FullSQL() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsIntegrityEnhancementFacility() throws SQLException { s_connection.nosupp(); return false; }
	/**
	 * Outer-join support of all three kinds is left unreported.
	 */
	public boolean supportsOuterJoins() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsFullOuterJoins() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsLimitedOuterJoins() throws SQLException { s_connection.nosupp(); return false; }
	public String getSchemaTerm() throws SQLException { s_connection.nosupp(); return null; }
	public String getProcedureTerm() throws SQLException { s_connection.nosupp(); return null; }
	/**
	 * The schema, procedure and catalog terms and the separator are refused, so each returns null.
	 */
	public String getCatalogTerm() throws SQLException { s_connection.nosupp(); return null; }
	public boolean isCatalogAtStart() throws SQLException { s_connection.nosupp(); return false; }
	public String getCatalogSeparator() throws SQLException { s_connection.nosupp(); return null; }
	public boolean supportsSchemasInDataManipulation() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsSchemasInProcedureCalls() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsSchemasInTableDefinitions() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsSchemasInIndexDefinitions() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { s_connection.nosupp(); return false; }
	/**
	 * The catalog and schema placement questions all refuse, whatever statement kind they ask
	 * about.
	 */
	public boolean supportsCatalogsInDataManipulation() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsCatalogsInProcedureCalls() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsCatalogsInTableDefinitions() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsPositionedDelete() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsPositionedUpdate() throws SQLException { s_connection.nosupp(); return false; }
	/**
	 * Positioned updates and SELECT FOR UPDATE are refused.
	 */
	public boolean supportsSelectForUpdate() throws SQLException { s_connection.nosupp(); return false; }
	/**
	 * Subquery, union and correlation support all refuse.
	 */
	public boolean supportsSubqueriesInComparisons() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsSubqueriesInExists() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsSubqueriesInIns() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsSubqueriesInQuantifieds() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsCorrelatedSubqueries() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsUnion() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsUnionAll() throws SQLException { s_connection.nosupp(); return false; }
	/**
	 * Whether cursors and statements survive a commit or rollback is not reported either.
	 */
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException { s_connection.nosupp(); return false; }
	/**
	 * The getMax limits return 0 after the refusal. A caller that ignored the report would read 0
	 * as no known limit, not as a cap of zero.
	 */
	public int getMaxBinaryLiteralLength() throws SQLException { s_connection.nosupp(); return 0; }
	public int getMaxCharLiteralLength() throws SQLException { s_connection.nosupp(); return 0; }
	public int getMaxColumnsInGroupBy() throws SQLException { s_connection.nosupp(); return 0; }
	public int getMaxColumnsInIndex() throws SQLException { s_connection.nosupp(); return 0; }
	public int getMaxColumnsInOrderBy() throws SQLException { s_connection.nosupp(); return 0; }
	public int getMaxColumnsInSelect() throws SQLException { s_connection.nosupp(); return 0; }
	public int getMaxColumnsInTable() throws SQLException { s_connection.nosupp(); return 0; }
	public int getMaxConnections() throws SQLException { s_connection.nosupp(); return 0; }
	public int getMaxIndexLength() throws SQLException { s_connection.nosupp(); return 0; }
	public int getMaxRowSize() throws SQLException { s_connection.nosupp(); return 0; }
	/**
	 * doesMaxRowSizeIncludeBlobs refuses like getMaxRowSize, so the pair stays consistent.
	 */
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { s_connection.nosupp(); return false; }
	public int getMaxStatementLength() throws SQLException { s_connection.nosupp(); return 0; }
	/**
	 * getMaxStatements and getMaxConnections give no bound on how many statements or connections
	 * may be opened.
	 */
	public int getMaxStatements() throws SQLException { s_connection.nosupp(); return 0; }
	public int getMaxTablesInSelect() throws SQLException { s_connection.nosupp(); return 0; }
	/**
	 * None of the four DDL-in-transaction questions is answered, even though supportsTransactions
	 * is a fixed true.
	 */
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException { s_connection.nosupp(); return false; }
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException { s_connection.nosupp(); return false; }
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException { s_connection.nosupp(); return false; }

	/* Catalog queries */
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException { s_connection.nosupp(); return null; }
	/**
	 * The catalog queries, starting with getProcedures just above, each return null, never an
	 * empty ResultSet, after the refusal. Every argument, patterns included, is ignored.
	 */
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException { s_connection.nosupp(); return null; }
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException { s_connection.nosupp(); return null; }
	public ResultSet getSchemas() throws SQLException { s_connection.nosupp(); return null; }
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException { s_connection.nosupp(); return null; }
	public ResultSet getCatalogs() throws SQLException { s_connection.nosupp(); return null; }
	public ResultSet getTableTypes() throws SQLException { s_connection.nosupp(); return null; }
	/**
	 * getColumns and the privilege queries take patterns that are never matched against anything.
	 */
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { s_connection.nosupp(); return null; }
	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException { s_connection.nosupp(); return null; }
	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { s_connection.nosupp(); return null; }
	/**
	 * getBestRowIdentifier ignores scope and nullable as well as the names.
	 */
	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException { s_connection.nosupp(); return null; }
	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException { s_connection.nosupp(); return null; }
	/**
	 * The key queries (primary, imported, exported and cross reference) all return null.
	 */
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException { s_connection.nosupp(); return null; }
	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException { s_connection.nosupp(); return null; }
	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException { s_connection.nosupp(); return null; }
	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException { s_connection.nosupp(); return null; }
	/**
	 * getTypeInfo refuses, so the server's type list cannot be read through this class.
	 */
	public ResultSet getTypeInfo() throws SQLException { s_connection.nosupp(); return null; }
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException { s_connection.nosupp(); return null; }
	/**
	 * The types array is not read, so a null or an empty array makes no difference.
	 */
	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException { s_connection.nosupp(); return null; }
	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException { s_connection.nosupp(); return null; }
	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { s_connection.nosupp(); return null; }
	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException { s_connection.nosupp(); return null; }
	/**
	 * The JDBC 4 catalog additions (client-info properties, functions and pseudo-columns) refuse
	 * the same way.
	 */
	public ResultSet getClientInfoProperties() throws SQLException { s_connection.nosupp(); return null; }
	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException { s_connection.nosupp(); return null; }
	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException { s_connection.nosupp(); return null; }
	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { s_connection.nosupp(); return null; }

	/* JDBC 3 and 4 */
	public boolean supportsSavepoints() throws SQLException { s_connection.nosupp(); return false; }
	/**
	 * Savepoints just above, named parameters, several open results and generated keys are all
	 * refused rather than answered with false.
	 */
	public boolean supportsNamedParameters() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsMultipleOpenResults() throws SQLException { s_connection.nosupp(); return false; }
	public boolean supportsGetGeneratedKeys() throws SQLException { s_connection.nosupp(); return false; }
	/**
	 * The holdability argument is ignored, and the default holdability is refused as well.
	 */
	public boolean supportsResultSetHoldability(int holdability) throws SQLException { s_connection.nosupp(); return false; }
	public int getResultSetHoldability() throws SQLException { s_connection.nosupp(); return 0; }
	/**
	 * The numeric database versions are refused, though getDatabaseProductVersion answers with a
	 * string.
	 */
	public int getDatabaseMajorVersion() throws SQLException { s_connection.nosupp(); return 0; }
	public int getDatabaseMinorVersion() throws SQLException { s_connection.nosupp(); return 0; }
	/**
	 * The JDBC version this class implements is not reported as numbers.
	 */
	public int getJDBCMajorVersion() throws SQLException { s_connection.nosupp(); return 0; }
	public int getJDBCMinorVersion() throws SQLException { s_connection.nosupp(); return 0; }
	/**
	 * getSQLStateType refuses, so the style of states such as IM001 and 08003 is not announced
	 * here.
	 */
	public int getSQLStateType() throws SQLException { s_connection.nosupp(); return 0; }
	public boolean locatorsUpdateCopy() throws SQLException { s_connection.nosupp(); return false; }
	/**
	 * Statement pooling is not reported.
	 */
	public boolean supportsStatementPooling() throws SQLException { s_connection.nosupp(); return false; }
	/**
	 * getRowIdLifetime returns null, not a RowIdLifetime constant, after the refusal.
	 */
	public RowIdLifetime getRowIdLifetime() throws SQLException { s_connection.nosupp(); return null; }
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { s_connection.nosupp(); return false; }
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException { s_connection.nosupp(); return false; }
	public boolean generatedKeyAlwaysReturned() throws SQLException { s_connection.nosupp(); return false; }
	/**
	 * unwrap refuses even when asked for DatabaseMetaData, the interface this class implements,
	 * and then returns null.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException { s_connection.nosupp(); return null; }
	/**
	 * isWrapperFor refuses for every class, including DatabaseMetaData itself.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException { s_connection.nosupp(); return false; }

}
