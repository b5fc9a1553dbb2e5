/*
 * Turns a GS1 bit field into text led by "(393" plus one digit. It needs at least 48 bits and
 * appends the compressed identifier first. It then appends the AI's last digit from the 2 bits at
 * offset 48, a three-digit value from the 10 bits at 50, and alphanumeric data decoded from bit 60
 * on.
 */
package unnamed;

import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;

public final class AI393xDecoder extends Gs1Decoder {

  public AI393xDecoder(BitSource information) {
    super(information);
  }

  @Override
  public String parseInformation() throws NotFoundException, FormatException {
    if (getInformation().getSize() < 48) {
      throw NotFoundException.getNotFoundInstance();
    }

    StringBuilder buff = new StringBuilder();

    appendCompressedIdentifier(buff, 8);

    int lastAIdigit = getGeneralDecoder().readNumeric(48, 2);
    buff.append("(393");
    buff.append(lastAIdigit);
    buff.append(')');

    // Zero padding keeps three digits, so 7 gives "007" and 45 gives "045".
    int firstThreeDigits = getGeneralDecoder().readNumeric(50, 10);
    if (firstThreeDigits / 100 == 0) {
      buff.append('0');
    }
    if (firstThreeDigits / 10 == 0) {
      buff.append('0');
    }
    buff.append(firstThreeDigits);

    DecodedInformation generalInformation = getGeneralDecoder().decodeAlphanumeric(60, null);
    buff.append(generalInformation.getValue());

    return buff.toString();
  }

}
