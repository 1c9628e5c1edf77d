<?xml version="1.0" encoding="UTF-8"?>
<!-- Report style "Table" of table views: one row per item, one column per visible field. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/OpenView">
    <html>
      <head><title><xsl:value-of select="info/@header"/></title></head>
      <body style="{info/@rowStyle}">
        <table width="100%"><tr>
          <td><b><xsl:value-of select="info/@header"/></b></td>
          <td align="right"><xsl:value-of select="info/@headerright"/></td>
        </tr></table>
        <table border="1" cellspacing="0" cellpadding="2" width="100%">
          <tr>
            <xsl:for-each select="data/entity[1]/group/field">
              <th align="{@align}"><xsl:value-of select="@caption"/></th>
            </xsl:for-each>
          </tr>
          <xsl:for-each select="data/entity/group">
            <tr>
              <xsl:for-each select="field">
                <td align="{@align}"><xsl:value-of select="."/></td>
              </xsl:for-each>
            </tr>
          </xsl:for-each>
        </table>
        <p><xsl:value-of select="info/@footer"/></p>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
