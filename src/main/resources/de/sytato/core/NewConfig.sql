-- The table that NewConfig.loadFromDb, storeToDb and removeProperty read and write.
-- Any table name may be passed to them; this one is called properties.
CREATE TABLE properties (
  key_column   VARCHAR(255) PRIMARY KEY,
  value_column VARCHAR(4000),
  help         VARCHAR(4000)
);
