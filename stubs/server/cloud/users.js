// Rows every account needs: the user's Balance (the store and the home page read it with
// getFirst) and, for a professional's account, the ProfessionalBalance the wallet reads.
const { balanceRow, professionalBalanceRow } = require('./common');

Parse.Cloud.afterSave(Parse.User, async req => {
  const user = req.object;
  await balanceRow(user);
  if (user.get('professional_obj')) await professionalBalanceRow(user.get('professional_obj'), user);
});
