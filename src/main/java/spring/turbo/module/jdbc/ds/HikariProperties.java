/*
 * Holds one data source's connection and Hikari pool settings, bound from configuration and later
 * copied field by field onto a HikariDataSource. The four connection getters are written out to
 * satisfy Spring Boot's JdbcConnectionDetails. Lombok generates the setters, the remaining getters
 * and toString.
 */
package spring.turbo.module.jdbc.ds;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.boot.autoconfigure.jdbc.JdbcConnectionDetails;

/**
 * Spring Boot 默认只支持从配置文件配置一个数据源，但动态多数据源的数据源配置是未知的。所以先定义相关配置。
 * <p>
 * 配置完初始参数之后，再自行转换成真实的 {@link javax.sql.DataSource}。
 */
@Getter
@Setter
@ToString
public class HikariProperties implements JdbcConnectionDetails, Serializable {

  private String jdbcUrl;
  private String username;
  private String password;
  private String driverClassName;

  /**
   * @see com.zaxxer.hikari.HikariConfig
   * @see com.zaxxer.hikari.HikariDataSource
   */
  private String poolName = null;
  private int minimumIdle = 10;
  private int maximumPoolSize = 30;
  private boolean autoCommit = true;
  /**
   * Hikari reads these timeouts in milliseconds: idle 30 seconds, max lifetime 15 minutes,
   * connection 10 seconds.
   */
  private long idleTimeout = 30000;
  private long maxLifetime = 900000;
  private long connectionTimeout = 10000;
  private String connectionTestQuery = null;
  private long validationTimeout = 1000;
  private String connectionInitSql = null;
  private long initializationFailTimeout = 1000;

  @Override
  public String getJdbcUrl() {
    return jdbcUrl;
  }

  @Override
  public String getUsername() {
    return username;
  }

  @Override
  public String getPassword() {
    return password;
  }

  @Override
  public String getDriverClassName() {
    return driverClassName;
  }

}
