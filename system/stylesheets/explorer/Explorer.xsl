<?xml version="1.0" encoding="UTF-8"?>
<!-- Report style "Explorer" of reports: each entity type of the object model with its attributes. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/objectmodel">
    <html>
      <body>
        <xsl:for-each select="entity">
          <h4><xsl:value-of select="@name"/> (<xsl:value-of select="@oid"/>) <xsl:value-of select="@text"/></h4>
          <table border="1" cellspacing="0" cellpadding="2">
            <xsl:for-each select="attribute">
              <tr>
                <td><xsl:value-of select="@name"/></td><td><xsl:value-of select="@text"/></td>
                <td><xsl:value-of select="@type"/></td><td><xsl:value-of select="@to"/></td>
              </tr>
            </xsl:for-each>
          </table>
        </xsl:for-each>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
