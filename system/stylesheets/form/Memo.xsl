<?xml version="1.0" encoding="UTF-8"?>
<!-- Report style "Memo" of data forms: each page's fields as caption and value, tables as grids. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/OpenView">
    <html>
      <head><title><xsl:value-of select="info/@header"/></title></head>
      <body>
        <h3><xsl:value-of select="info/@header"/></h3>
        <xsl:for-each select="data/entity/group">
          <h4><xsl:value-of select="@caption"/></h4>
          <table cellspacing="0" cellpadding="2">
            <xsl:for-each select="field">
              <tr><td><b><xsl:value-of select="@caption"/></b></td><td><xsl:value-of select="."/></td></tr>
            </xsl:for-each>
          </table>
          <xsl:for-each select="table">
            <p><b><xsl:value-of select="@caption"/></b></p>
            <table border="1" cellspacing="0" cellpadding="2">
              <tr><xsl:for-each select="entity[1]/group/field"><th><xsl:value-of select="@caption"/></th></xsl:for-each></tr>
              <xsl:for-each select="entity/group">
                <tr><xsl:for-each select="field"><td><xsl:value-of select="."/></td></xsl:for-each></tr>
              </xsl:for-each>
            </table>
          </xsl:for-each>
        </xsl:for-each>
        <p><xsl:value-of select="info/@footer"/></p>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
